package com.bribemex.kisslive.ui.activity;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.apis.MedalApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.model.FriendsRequestEntity;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespMyMedalList;

import com.bribemex.kisslive.ui.fragment.ProfileDynamicFragment;
import com.bribemex.kisslive.ui.fragment.ProfileHonorFragment;
import com.bribemex.kisslive.util.RestartUtils;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Another user's profile: follow and unfollow (through the confirm dialog), ask to be friends, block from the more menu (its dialog names the user), like a moment on the moments page (the row shows the count), see her medal wall from her Honor page; the backend keeps each change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void followsAndUnfollows() {
        ProfileActivity activity = openOtherProfile(TestSession.register(TestSession.newPhone()).user.userId);
        TextView followTv = activity.findViewById(R.id.followTv);
        String follow = activity.getString(R.string.follow), following = activity.getString(R.string.following);

        Screens.tap(activity.findViewById(R.id.followLay));
        assertTrue(idleUntil(() -> following.equals(followTv.getText().toString())));
        assertEquals(1, followingCount());

        Screens.tap(activity.findViewById(R.id.followLay));
        shown(activity, "unfollow").requireView().findViewById(R.id.unfollowTv).performClick();
        assertTrue(idleUntil(() -> follow.equals(followTv.getText().toString())));
        assertEquals(0, followingCount());
    }

    @Test
    public void sendsAFriendRequest() {
        RespLogin other = TestSession.register(TestSession.newPhone());
        ProfileActivity activity = openOtherProfile(other.user.userId);
        String me = NetInfoProvider.getUserId();
        activity.findViewById(R.id.friendsTv).performClick();
        DialogFragment request = shown(activity, "requestFriends");
        ((EditText) request.requireView().findViewById(R.id.contentEdit)).setText("Hi, it is Nora");
        request.requireView().findViewById(R.id.button).performClick();
        assertTrue(idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("requestFriends") == null));

        MainScreen.signInAs(other);
        FriendsRequestEntity apply = await(UserApi.getFriendsApplyList(0, 20, System.currentTimeMillis())).values().get(0).applyList.get(0);
        assertEquals(me, apply.user.userId);
        assertEquals("Hi, it is Nora", apply.applyContent);
    }

    @Test
    public void blocksFromTheMoreMenu() {
        RespLogin user = TestSession.register(TestSession.newPhone());
        MainScreen.signInAs(user);
        await(UserApi.updateSelfInfo(null, "Karim", null, null, null, null, null));
        String other = user.user.userId;
        ProfileActivity activity = openOtherProfile(other);

        activity.findViewById(R.id.moreIv).performClick();
        RecyclerView menu = shown(activity, "more").requireView().findViewById(R.id.recyclerView);
        String block = activity.getString(R.string.black_list_add);
        assertTrue(idleUntil(() -> menu.getChildCount() > 0));
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (block.contentEquals(((TextView) menu.getChildAt(i).findViewById(R.id.titleTv)).getText())) menu.getChildAt(i).performClick();
        }
        View confirm = shown(activity, "black").requireView();
        String asked = ((TextView) confirm.findViewById(R.id.contentTv)).getText().toString();
        assertTrue(asked, asked.endsWith("\nBlock Karim?"));
        confirm.findViewById(R.id.confirmTv).performClick();
        assertTrue(idleUntil(() -> await(UserApi.getBlackList(0, 20)).values().get(0).getBlackList().size() == 1));
        assertEquals(other, await(UserApi.getBlackList(0, 20)).values().get(0).getBlackList().get(0).userId);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likesAMomentOnTheMomentsPage() {
        RespLogin poster = TestSession.register(TestSession.newPhone());
        MainScreen.signInAs(poster);
        String id = Screens.postMoment("Kites over the bay");
        // posting earned her Talker, which she wears; then she buys horns, a spending that her own wall's next visit counts
        await(MedalApi.INSTANCE.medalWear("m3", 1)).assertNoErrors();
        TestSession.SERVER.grant(poster.user.userId, 250, 0);
        await(RoomApi.INSTANCE.buyHorn(0, 5)).assertNoErrors();
        ProfileActivity activity = openOtherProfile(poster.user.userId);
        // her profile opens on her Honor page, whose Medal -> See all opens her medal wall: her medals, the one she wears, the counts and her medal value
        ProfileHonorFragment[] honor = new ProfileHonorFragment[1];
        assertTrue(idleUntil(() -> (honor[0] = MainScreen.find(activity.getSupportFragmentManager(), ProfileHonorFragment.class)) != null
                && honor[0].requireView().findViewById(R.id.medalMoreTv).isShown()));
        // her profile's header is taller than the screen: drags up on the screen scroll it away until Medal's row, its See all and her medals lie whole on the screen
        View page = honor[0].requireView(), window = activity.getWindow().getDecorView();
        TextView seeAll = page.findViewById(R.id.medalMoreTv);
        for (int i = 0; i < 6 && !(wholeOnScreen(seeAll) && wholeOnScreen(page.findViewById(R.id.medalRecycler))); i++) {
            Screens.drag(window, -window.getHeight() / 3);
            Screens.idleFor(500);
            window.getViewTreeObserver().dispatchOnPreDraw(); // the display's next frame, in which the page follows the header to where its fling left it
        }
        assertTrue("her medal row lies whole on the screen", wholeOnScreen(page.findViewById(R.id.medalRecycler)));
        assertTrue(wholeOnScreen(seeAll));
        assertEquals(activity.getString(R.string.see_all), seeAll.getText().toString());
        Screens.aMinuteLater();
        Screens.tap(seeAll);
        MedalActivity wall = Robolectric.buildActivity(MedalActivity.class, TestSession.awaitStart(MedalActivity.class)).setup().get();
        TextView sizeTv = wall.findViewById(R.id.sizeTv);
        assertTrue(idleUntil(() -> sizeTv.getText().toString().equals(wall.getString(R.string.medal_all) + " (1/3)")));
        assertEquals(wall.getString(R.string.medal_value) + "\n10", ((TextView) wall.findViewById(R.id.medalValueTv)).getText().toString());
        RecyclerView rows = wall.findViewById(R.id.medalRecycler);
        assertTrue(idleUntil(() -> rows.getChildCount() == 3 && Screens.text(rows.getChildAt(2), "Talker") != null
                && rows.getChildAt(2).findViewById(R.id.usedIv).isShown()));
        SVGAImageView worn = wall.findViewById(R.id.medal0).findViewById(R.id.iv);
        assertTrue("her worn slot shows her medal", idleUntil(() -> Screens.showsShape(worn)));
        assertFalse(Screens.showsShape(wall.findViewById(R.id.medal1).findViewById(R.id.iv)));
        // the visit changed nothing of hers (her spending earned her no medal on it, as the count above says): she still wears Talker alone
        RespMyMedalList hers = TestSession.as(poster, MedalApi.INSTANCE::getMyMedalList);
        assertEquals(1, hers.getShowMedalList().size());
        assertEquals("m3", hers.getShowMedalList().get(0).medalId);

        Screens.text(activity.findViewById(R.id.magicIndicator), activity.getString(R.string.dynamic)).performClick();
        assertTrue(idleUntil(() -> Screens.text(activity, "Kites over the bay") != null));
        assertEquals("the list stands at the top of the Moments page", 0,
                MainScreen.find(activity.getSupportFragmentManager(), ProfileDynamicFragment.class).requireView().findViewById(R.id.refreshLayout).getTop());
        View row = Screens.text(activity, "Kites over the bay");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Screens.aMinuteLater();
        row.findViewById(R.id.view_with_images).performClick();
        assertTrue(idleUntil(() -> await(DynamicApi.INSTANCE.getDynamicDetail(id)).values().get(0).getDynamicDetail().getGoodAmount() == 1));
        TextView count = row.findViewById(R.id.like_number);
        View heart = row.findViewById(R.id.like_image);
        assertTrue(idleUntil(() -> "1".contentEquals(count.getText()) && count.isShown() && heart.isSelected()));
    }

    /** Whether the view shows whole within the window: no part of it cut off by the screen's edge or by a list that holds it. */
    private static boolean wholeOnScreen(View v) {
        Rect seen = new Rect();
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(seen)
                && seen.width() == v.getWidth() && seen.height() == v.getHeight();
    }

    /** Signs in a new account and opens the profile of that user, waiting until it shows (not followed yet). */
    private static ProfileActivity openOtherProfile(String userId) {
        RestartUtils.getInstance().setAppStatus(2); // started through the launcher
        TestSession.signIn();
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("USER_ID", userId)).setup().get();
        TextView followTv = activity.findViewById(R.id.followTv);
        assertTrue(idleUntil(() -> activity.getString(R.string.follow).contentEquals(followTv.getText())));
        return activity;
    }

    private static DialogFragment shown(ProfileActivity activity, String tag) {
        assertTrue(idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int followingCount() {
        return await(UserApi.getFriendsList("2", 0, 20)).values().get(0).friendList.size();
    }
}
