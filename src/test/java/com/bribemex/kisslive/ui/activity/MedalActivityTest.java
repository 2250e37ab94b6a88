package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.net.apis.MedalApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter;
import com.bribemex.kisslive.ui.widget.dialog.MedalGetDialog;
import com.bribemex.kisslive.util.ActivityCollector;
import com.bribemex.kisslive.util.QueuePerformer;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.imsdk.v2.V2TIMManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MedalActivityTest {
    /**
     * The medal wall (its rows and the worn slot), a medal's detail (its five level tabs and its large preview) and the
     * wearer's profile show each medal's picture, which the app plays as an animation.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wearsTheMedalEarnedByPosting() {
        RespLogin me = TestSession.signIn();
        Screens.postMoment("hello");

        MedalActivity activity = Robolectric.buildActivity(MedalActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.sizeTv);
        assertTrue(TestSession.idleUntil(() -> count.getText().toString().endsWith("(1/3)")));

        // The medal wall lists Generous, Popular, Talker; posting earned Talker, named on the wall and in its detail.
        Screens.aMinuteLater();
        RecyclerView wall = activity.findViewById(R.id.medalRecycler);
        View talker = wall.getChildAt(2);
        assertEquals("Talker", ((TextView) talker.findViewById(R.id.titleTv)).getText().toString());
        // each row shows its medal's picture, an earned one and those not earned yet
        for (int i = 0; i < 3; i++) {
            View picture = wall.getChildAt(i).findViewById(R.id.giftIv);
            assertTrue("row " + i + " shows its medal", TestSession.idleUntil(() -> showsAnimation(picture)));
        }
        Screens.tap(talker);
        assertTrue(TestSession.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("medalDetail") != null
                && activity.getSupportFragmentManager().findFragmentByTag("medalDetail").getView() != null));
        View detail = activity.getSupportFragmentManager().findFragmentByTag("medalDetail").requireView();
        assertEquals("Talker", ((TextView) detail.findViewById(R.id.medalNameTv)).getText().toString());
        // its five level tabs and each level's large preview show the medal at that level
        List<View> tabs = all(detail.findViewById(R.id.indicator), R.id.littleIv);
        Rect visible = new Rect();
        assertEquals(5, tabs.size());
        for (View tab : tabs) assertTrue("a level tab shows its medal", TestSession.idleUntil(() -> showsAnimation(tab)));
        assertTrue("the preview shows the medal whole", TestSession.idleUntil(() -> all(detail, R.id.largeIv).stream().anyMatch(v -> showsAnimation(v)
                && v.getGlobalVisibleRect(visible) && visible.height() == v.getHeight())));
        Screens.tap(detail.findViewById(R.id.wearButton));
        assertTrue(TestSession.idleUntil(() -> TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getShowMedalList().size() == 1));
        assertEquals("m3", TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getShowMedalList().get(0).medalId);
        ImageView worn = ((RecyclerView) activity.findViewById(R.id.medalRecycler)).getChildAt(2).findViewById(R.id.usedIv);
        assertTrue("the worn medal shows its In use mark", TestSession.idleUntil(() -> worn.isShown() && worn.getDrawable() != null));
        // the wall's first slot shows the medal worn
        View slot = activity.findViewById(R.id.medal0).findViewById(R.id.iv);
        assertTrue("the worn slot shows its medal", TestSession.idleUntil(() -> showsAnimation(slot)));

        // her profile lists the medal she wears
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("USER_ID", me.user.userId)).setup().get();
        RecyclerView medals = profile.findViewById(R.id.medalRecycler);
        assertTrue("her profile shows her medal", TestSession.idleUntil(() -> medals.getChildCount() == 1
                && showsAnimation(medals.getChildAt(0).findViewById(R.id.giftIv))));
        // her medal ranking's own row shows the medal she wears, without signing in again
        assertEquals(List.of("m3"), ownRankingRow());

        // spending earns her Generous; from the worn slot's Replace she wears it instead of Talker
        TestSession.SERVER.grant(me.user.userId, 250, 0);
        TestSession.await(RoomApi.INSTANCE.buyHorn(0, 5)).assertNoErrors();
        MedalActivity again = Robolectric.buildActivity(MedalActivity.class).setup().get();
        TextView counted = again.findViewById(R.id.sizeTv);
        assertTrue(TestSession.idleUntil(() -> counted.getText().toString().endsWith("(2/3)")));
        View wornSlot = again.findViewById(R.id.medal0).findViewById(R.id.iv), edit = again.findViewById(R.id.medal0).findViewById(R.id.editGroup);
        assertTrue(TestSession.idleUntil(() -> showsAnimation(wornSlot)));
        Screens.aMinuteLater();
        Screens.tap(edit);
        assertTrue(TestSession.idleUntil(() -> RoomActivityTest.dialog(again, "medalEdit") != null));
        Screens.tap(Screens.text(RoomActivityTest.dialog(again, "medalEdit"), again.getString(R.string.medal_replace)));
        assertTrue(TestSession.idleUntil(() -> RoomActivityTest.dialog(again, "ownedMedal") != null
                && Screens.text(RoomActivityTest.dialog(again, "ownedMedal"), "Generous") != null));
        Screens.aMinuteLater();
        Screens.tap(Screens.text(RoomActivityTest.dialog(again, "ownedMedal"), "Generous"));
        assertTrue(TestSession.idleUntil(() -> RoomActivityTest.dialog(again, "medalDetail") != null));
        Screens.tap(RoomActivityTest.dialog(again, "medalDetail").findViewById(R.id.wearButton));
        assertTrue(TestSession.idleUntil(() -> "m1".equals(TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getShowMedalList().get(0).medalId)));
        assertTrue(TestSession.idleUntil(() -> showsAnimation(wornSlot) && RoomActivityTest.dialog(again, "medalDetail") == null));
        assertEquals(List.of("m1"), ownRankingRow());

        // the worn slot's Take off leaves her wearing none, and her row shows none
        Screens.aMinuteLater();
        Screens.tap(edit);
        assertTrue(TestSession.idleUntil(() -> RoomActivityTest.dialog(again, "medalEdit") != null));
        Screens.tap(Screens.text(RoomActivityTest.dialog(again, "medalEdit"), again.getString(R.string.medal_remove)));
        assertTrue(TestSession.idleUntil(() -> TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getShowMedalList().isEmpty()));
        assertTrue(TestSession.idleUntil(() -> !showsAnimation(wornSlot)));
        assertEquals(List.of(), ownRankingRow());

        // she closes the new-medal pop-ups that came meanwhile (Talker's, then Generous'), so that none waits for a later screen
        List<FragmentActivity> screens = List.of(activity, profile, again);
        for (int i = 0; i < 2; i++) {
            View[] close = new View[1];
            assertTrue(TestSession.idleUntil(() -> (close[0] = popUpClose(screens)) != null));
            Screens.tap(close[0]);
        }
    }

    /** The Close of a new-medal pop-up shown on one of these screens or on the app's current ones, or null. */
    private static View popUpClose(List<FragmentActivity> screens) {
        List<Object> all = new ArrayList<>(screens);
        all.addAll(ActivityCollector.activities.values());
        for (Object screen : all) {
            View pop = screen instanceof FragmentActivity ? RoomActivityTest.dialog((FragmentActivity) screen, "medalGet") : null;
            if (pop != null && pop.findViewById(R.id.closeIv).isShown()) return pop.findViewById(R.id.closeIv);
        }
        return null;
    }

    /** The medals that her medal ranking's own row shows, each with its picture, on the screen opened now. */
    private static List<String> ownRankingRow() {
        MedalRankingActivity ranking = Robolectric.buildActivity(MedalRankingActivity.class).setup().get();
        RecyclerView row = ranking.findViewById(R.id.myMedalRecycler);
        assertTrue(TestSession.idleUntil(() -> {
            if (row.getAdapter() == null || row.getChildCount() != row.getAdapter().getItemCount()) return row.getAdapter() == null;
            for (int i = 0; i < row.getChildCount(); i++) if (!showsAnimation(row.getChildAt(i).findViewById(R.id.giftIv))) return false;
            return true;
        }));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) shown.add(((MedalLittleListAdapter) row.getAdapter()).getData().get(row.getChildAdapterPosition(row.getChildAt(i))).medalId);
        return shown;
    }

    /** Whether the view is shown with an animation loaded and its picture drawn at the view's middle. */
    private static boolean showsAnimation(View view) {
        if (!(view instanceof SVGAImageView) || !view.isShown() || !(((ImageView) view).getDrawable() instanceof SVGADrawable)
                || view.getWidth() == 0 || view.getHeight() == 0) return false;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return Color.alpha(drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2)) == 255;
    }

    /** The views under root (root included) with this id. */
    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** A user who posts her first moment gets the new-medal pop-up with its medal and text; its Close closes it. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFirstMomentBringsTheNewMedalPopUp() throws ReflectiveOperationException {
        // the app's pop-up queue outlives a test: an earlier test's pop-up, left open, would hold this one back
        Field showing = QueuePerformer.class.getDeclaredField("isShowingMedalGet");
        showing.setAccessible(true);
        showing.setBoolean(QueuePerformer.INSTANCE, false);
        RespLogin me = TestSession.signIn();
        assertTrue(TestSession.idleUntil(() -> me.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        mainScreen.pause();
        ActivityController<DynamicPublishActivity> publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup();
        ((EditText) publish.get().findViewById(R.id.contentEdit)).setText("My first moment");
        Screens.aMinuteLater();
        Screens.tap(publish.get().findViewById(R.id.publishTv));
        assertTrue(TestSession.idleUntil(() -> publish.get().isFinishing()));
        publish.pause();
        mainScreen.resume();
        publish.stop().destroy();

        MedalGetDialog pop = InRoom.shown(main, MedalGetDialog.class);
        assertTrue(TestSession.idleUntil(() -> pop.getView() != null));
        assertEquals("You got the medal Talker", ((TextView) pop.requireView().findViewById(R.id.titleTv)).getText().toString());
        View picture = pop.requireView().findViewById(R.id.iv);
        assertTrue("the pop-up shows the medal", TestSession.idleUntil(() -> showsAnimation(picture)));
        Screens.tap(pop.requireView().findViewById(R.id.closeIv));
        assertTrue(TestSession.idleUntil(() -> !pop.isAdded()));
        mainScreen.pause().stop().destroy();
    }

    /**
     * With five or more ranked users, the list below the top three lists every one of them, from place 4 on. Each place
     * shows the medals its user wears, side by side, each whole at its picture's size: on the podium with its own name,
     * in the list, and on the user's profile; one who wears none shows none.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRankingListsEveryUserPastTheTopThree() {
        // two medals earned each, in this order: the first, third and fourth wear both, the second and fifth wear none
        RespLogin first = earnsTwoMedals(TestSession.signIn(), true);
        RespLogin second = earnsTwoMedals(TestSession.signIn(), false);
        RespLogin third = earnsTwoMedals(TestSession.signIn(), true);
        RespLogin fourth = earnsTwoMedals(TestSession.signIn(), true);
        earnsTwoMedals(TestSession.signIn(), false);
        String[] names = {"Ada", "Bea", "Cleo", "Dora"};
        RespLogin[] top = {first, second, third, fourth};
        for (int i = 0; i < 4; i++) {
            String name = names[i];
            Screens.editUser(top[i].user.userId, u -> u.addProperty("nickName", name));
        }
        for (int i = 0; i < 5; i++) TestSession.register(TestSession.newPhone());
        TestSession.signIn();
        List<UserEntity> ranking = TestSession.await(MedalApi.INSTANCE.medalRanking(0, 20)).values().get(0).getRankingList();
        int ranked = ranking.size();
        // users of earlier tests with as many medals may stand above these, who keep their order among themselves
        List<String> ids = ranking.stream().map(u -> u.userId).toList();
        assertTrue(ids.indexOf(first.user.userId) < ids.indexOf(second.user.userId) && ids.indexOf(third.user.userId) < ids.indexOf(fourth.user.userId));

        MedalRankingActivity activity = Robolectric.buildActivity(MedalRankingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertTrue(TestSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == ranked - 3));
        // the podium: each place shows its user's name and the medals she wears, right under her name, the nearest name above them
        int[] nicks = {R.id.nick0, R.id.nick1, R.id.nick2}, medals = {R.id.medal0, R.id.medal1, R.id.medal2};
        for (int place = 0; place < 3; place++) {
            TextView nick = activity.findViewById(nicks[place]);
            assertEquals(String.valueOf(ranking.get(place).nickName), nick.getText().toString());
            RecyclerView placeMedals = activity.findViewById(medals[place]);
            int count = worn(ranking.get(place));
            assertTrue("place " + (place + 1) + " shows its " + count + " medals", TestSession.idleUntil(() -> showsMedals(placeMedals, count)));
            for (int i = 0; i < placeMedals.getChildCount(); i++) {
                Rect medal = onScreen(placeMedals.getChildAt(i).findViewById(R.id.giftIv));
                TextView nearest = null;
                for (int n : nicks) {
                    Rect name = onScreen(activity.findViewById(n));
                    if (name.bottom <= medal.top && (nearest == null || name.bottom > onScreen(nearest).bottom)) nearest = activity.findViewById(n);
                }
                assertEquals("place " + (place + 1) + "'s medal stands under its name", nick, nearest);
                assertTrue("place " + (place + 1) + "'s medal stands in its name's column", medal.left >= onScreen(nick).left);
            }
        }
        // where each of these stands, on the podium or in the list below it, her row shows her name and both medals she wears, or none
        InRoom.layOut(list);
        for (int i = 0; i < 4; i++) {
            int place = ids.indexOf(top[i].user.userId), count = i == 1 ? 0 : 2;
            View row = place < 3 ? activity.findViewById(medals[place]) : list.findViewHolderForAdapterPosition(place - 3).itemView.findViewById(R.id.recyclerView);
            TextView name = place < 3 ? activity.findViewById(nicks[place]) : list.findViewHolderForAdapterPosition(place - 3).itemView.findViewById(R.id.nameView);
            assertEquals(names[i], name.getText().toString());
            assertTrue(names[i] + " at place " + (place + 1) + " shows " + count + " medals", TestSession.idleUntil(() -> showsMedals((RecyclerView) row, count)));
        }

        // her profile shows both medals she wears, the second's none
        for (int i = 0; i < 2; i++) {
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("USER_ID", top[i].user.userId)).setup().get();
            RecyclerView profileMedals = profile.findViewById(R.id.medalRecycler);
            int count = i == 0 ? 2 : 0;
            assertTrue("the profile shows " + count + " medals", TestSession.idleUntil(() -> profileMedals.getAdapter() != null && showsMedals(profileMedals, count)));
        }

        InRoom.layOut(list);
        assertEquals(ranked - 3, list.getChildCount());
        assertEquals(String.valueOf(ranked), ((TextView) list.getChildAt(ranked - 4).findViewById(R.id.rankTv)).getText().toString());
    }

    /**
     * The signed-in user earns two medals, Talker by posting a moment and Generous by spending gold on a store item,
     * and wears both when asked.
     */
    public static RespLogin earnsTwoMedals(RespLogin user, boolean wears) {
        TestSession.SERVER.grant(user.user.userId, 1000, 1000);
        Screens.postMoment("my moment");
        TestSession.await(UserApi.purchaseProps("p1:1", true)).assertNoErrors();
        assertEquals(2, TestSession.await(MedalApi.INSTANCE.getMyMedalList()).values().get(0).getOwnMedalCount());
        if (wears) {
            TestSession.await(MedalApi.INSTANCE.medalWear("m3", 0)).assertNoErrors();
            TestSession.await(MedalApi.INSTANCE.medalWear("m1", 1)).assertNoErrors();
        }
        return user;
    }

    /**
     * Whether the list of medals by a name shows this many medal pictures (none: no picture shown), every cell whole
     * within the list, about its picture's size, side by side without overlapping.
     */
    public static boolean showsMedals(RecyclerView list, int count) {
        int shown = 0;
        Rect last = null;
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            SVGAImageView picture = cell.findViewById(R.id.giftIv);
            Rect at = new Rect(0, 0, picture.getWidth(), picture.getHeight());
            list.offsetDescendantRectToMyCoords(picture, at);
            if (at.isEmpty() || at.left < 0 || at.top < 0 || at.right > list.getWidth() || at.bottom > list.getHeight()
                    || cell.getWidth() > picture.getWidth() * 5 / 4 || last != null && Rect.intersects(last, at)) return false;
            last = at;
            if (Screens.showsShape(picture)) shown++;
        }
        return shown == count;
    }

    private static int worn(UserEntity user) {
        return user.medals == null ? 0 : user.medals.size();
    }

    private static Rect onScreen(View view) {
        Rect at = new Rect();
        view.getGlobalVisibleRect(at);
        return at;
    }
}
