/*
 * Tests the dress-up store, where frames and room backgrounds are bought with diamonds or gold or
 * given to a friend. Each test signs in with set balances through Screens.signInWith, then opens
 * DressUpActivity on the page named by the defaultFlagDressUp extra and selects the first item,
 * which shows the operate bar. Purchases go through a confirm dialog found by its tag in the
 * page's or the activity's fragment manager. Results are checked on the backend: balances through
 * getRechargeInfo, and owned items through getMyDressUp or a friend's medals. The activity and
 * frames fields are set while opening the store and read by the tests afterwards.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.fragment.HeadDressFragment;
import com.bribemex.kisslive.ui.fragment.RoomBgDressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class DressUpActivityTest {
    /**
     * The store activity last opened; shadowOf(activity) reads the intents it starts.
     */
    private DressUpActivity activity;
    /**
     * The frames page, found by chooseFirstFrame's wait loop; its child fragment manager hosts the
     * diamond purchase dialog.
     */
    private HeadDressFragment frames;

    @Test
    public void buysAFrameWithDiamonds() {
        // The second argument is the diamond balance and the first the gold, as the background
        // test's 1000 gold shows.
        Screens.signInWith(0, 1000);
        View page = chooseFirstFrame();
        Screens.tap(page.findViewById(R.id.buyTv));
        confirm(frames.getChildFragmentManager(), "diamondBuy");

        // Gold Frame, 300 diamonds for 7 days.
        assertTrue(TestSession.idleUntil(() -> diamonds() == 700));
        assertEquals("Gold Frame", TestSession.await(UserApi.getMyDressUp()).values().get(0).headList.get(0).name);
        // The bought frame's row shows its Owned mark, the other frame's none.
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        // marked requires the Owned image to actually draw, and the second row's hidden ownIv
        // shows only the bought frame is marked.
        assertTrue(TestSession.idleUntil(() -> marked(rows.getChildAt(0).findViewById(R.id.ownIv))
                && !rows.getChildAt(1).findViewById(R.id.ownIv).isShown()));
        // Opened again, the store shows the frame she owns.
        frames = null;
        RecyclerView again = chooseFirstFrame().findViewById(R.id.recyclerView);
        // The reopened store loads ownership from the backend, so the mark shows the purchase was
        // stored, not only drawn.
        assertTrue(marked(again.getChildAt(0).findViewById(R.id.ownIv)) && !again.getChildAt(1).findViewById(R.id.ownIv).isShown());
    }

    @Test
    public void aShortBalanceBuysNothing() {
        Screens.signInWith(0, 100);
        Screens.tap(chooseFirstFrame().findViewById(R.id.buyTv));
        confirm(frames.getChildFragmentManager(), "diamondBuy");
        // With 100 diamonds against a 300 price nothing changes, so the test idles a fixed
        // idleFor(1000) instead of waiting on a change, then finds the balance and owned list
        // unchanged.
        Screens.idleFor(1000);
        assertEquals(100, diamonds());
        assertEquals(0, TestSession.await(UserApi.getMyDressUp()).values().get(0).headList.size());
    }

    @Test
    public void givesAFrameToAFriend() {
        RespLogin friend = TestSession.register(TestSession.newPhone());
        Screens.signInWith(0, 1000);
        chooseFirstFrame().findViewById(R.id.giveTv).performClick();
        // The friend picker answers with the chosen friend.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FriendsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userId", friend.user.userId).putExtra("userName", "Amira"));
        confirm(activity.getSupportFragmentManager(), "GiveDressDialog");
        // The giver pays 300 of 1000 diamonds and the frame lands in the friend's medals, while
        // the giver's own frame list stays empty.
        assertTrue(TestSession.idleUntil(() -> diamonds() == 700));
        assertEquals("Gold Frame", TestSession.await(UserApi.getProfileMedals(friend.user.userId)).values().get(0).headList.get(0).name);
        assertEquals(0, TestSession.await(UserApi.getMyDressUp()).values().get(0).headList.size());
    }

    /** A frame's Details, on its row, open its details dialog with its description; Close closes it. */
    @Test
    public void aFramesDetailsOpenItsDescription() {
        Screens.signInWith(0, 0);
        chooseFirstFrame();
        // The first row's descIv opens a dialog tagged desc on the activity's fragment manager,
        // not the page's.
        View row = ((RecyclerView) frames.requireView().findViewById(R.id.recyclerView)).getChildAt(0);
        Screens.tap(row.findViewById(R.id.descIv));
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(TestSession.idleUntil(() -> fragments.findFragmentByTag("desc") != null && fragments.findFragmentByTag("desc").getView() != null));
        View details = fragments.findFragmentByTag("desc").requireView();
        assertTrue(((TextView) details.findViewById(R.id.tv)).getText().toString().startsWith("A golden frame"));
        Screens.tap(details.findViewById(R.id.closeIv));
        assertTrue(TestSession.idleUntil(() -> fragments.findFragmentByTag("desc") == null));
    }

    /** The store's room-background page lists the backgrounds; one bought there with diamonds is owned. */
    @Test
    public void buysARoomBackgroundOnItsPage() {
        Screens.signInWith(1000, 0);
        // defaultFlagDressUp set to room opens the store on the backgrounds page instead of
        // frames.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressUpActivity.class).putExtra("defaultFlagDressUp", "room");
        activity = Robolectric.buildActivity(DressUpActivity.class, intent).setup().get();
        // A one-element array lets the lambda keep the fragment it finds, since a lambda can
        // capture only effectively final locals.
        RoomBgDressFragment[] room = new RoomBgDressFragment[1];
        assertTrue(TestSession.idleUntil(() -> (room[0] = MainScreen.find(activity.getSupportFragmentManager(), RoomBgDressFragment.class)) != null
                && ((RecyclerView) room[0].requireView().findViewById(R.id.recyclerView)).getChildCount() > 0));
        View page = room[0].requireView();
        RecyclerView backgrounds = page.findViewById(R.id.recyclerView);
        Screens.aMinuteLater();
        backgrounds.getChildAt(0).performClick();
        assertTrue(TestSession.idleUntil(() -> page.findViewById(R.id.operateLayout).getVisibility() == View.VISIBLE));
        assertTrue("the chosen background shows its Chosen mark", TestSession.idleUntil(() -> marked(backgrounds.getChildAt(0).findViewById(R.id.selectedIv))));
        Screens.aMinuteLater();
        Screens.tap(page.findViewById(R.id.buyTv));
        // a gold price: the app shows its gold confirmation under the tag "crystalBuy"
        confirm(room[0].getChildFragmentManager(), "crystalBuy");

        // Beach, 500 gold for 7 days.
        assertTrue(TestSession.idleUntil(() -> TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).gold == 500));
        assertTrue(TestSession.idleUntil(() -> marked(backgrounds.getChildAt(0).findViewById(R.id.ownIv))));
    }

    /** Opens the store on its frames page and selects the first frame. */
    private View chooseFirstFrame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressUpActivity.class).putExtra("defaultFlagDressUp", "head");
        activity = Robolectric.buildActivity(DressUpActivity.class, intent).setup().get();
        assertTrue(TestSession.idleUntil(() -> {
            // The loop runs inside idleUntil, so it rescans the fragments until the frames page is
            // attached, has its view and has laid out rows.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof HeadDressFragment) frames = (HeadDressFragment) f;
            return frames != null && frames.getView() != null
                    && ((RecyclerView) frames.requireView().findViewById(R.id.recyclerView)).getChildCount() > 0;
        }));
        View page = frames.requireView();
        RecyclerView strip = page.findViewById(R.id.filterRecycler);
        assertTrue("the filter strip takes its row, the frames the rest",
                TestSession.idleUntil(() -> strip.getChildCount() > 0 && strip.getHeight() == strip.getChildAt(0).getHeight()));
        Screens.aMinuteLater();
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        Screens.tap(rows.getChildAt(0));
        // operateLayout turning visible is the sign the tap selected the frame.
        assertTrue(TestSession.idleUntil(() -> page.findViewById(R.id.operateLayout).getVisibility() == View.VISIBLE));
        // The chosen frame alone shows its Chosen mark.
        assertTrue(TestSession.idleUntil(() -> marked(rows.getChildAt(0).findViewById(R.id.maskView))
                && !marked(rows.getChildAt(1).findViewById(R.id.maskView))));
        Screens.aMinuteLater();
        return page;
    }

    private static void confirm(FragmentManager fragments, String tag) {
        // findFragmentByTag returns null until the dialog is added, and its view exists only after
        // creation, so both are awaited before Confirm is clicked.
        assertTrue(TestSession.idleUntil(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null));
        ((DialogFragment) fragments.findFragmentByTag(tag)).requireView().findViewById(R.id.confirmTv).performClick();
    }

    /** The mark is shown and draws its picture (an ImageView's src, else the background) in its current state. */
    private static boolean marked(View mark) {
        // getCurrent picks the drawable for the view's present state, so a state-list mark that
        // draws nothing in that state has no positive intrinsic width and counts as unmarked.
        Drawable d = mark instanceof ImageView ? ((ImageView) mark).getDrawable() : mark.getBackground();
        return mark.isShown() && d != null && d.getCurrent().getIntrinsicWidth() > 0;
    }

    private static long diamonds() {
        // The balance is read from the backend on each call, not from the screen, with store as
        // the argument.
        return TestSession.await(UserApi.getRechargeInfo("store")).values().get(0).diamond;
    }
}
