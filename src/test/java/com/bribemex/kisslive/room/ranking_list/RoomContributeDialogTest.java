/*
 * Opens the contribution ranking dialog from an owned room's income area and checks what it lists.
 * The first test funds the owner, sends gifts in the owner's own room, waits for 100 on the
 * givers' page, switches the day tabs and moves to the receivers' page. The second opens the
 * dialog in a room with no gifts and pulls up its day ranking until the footer shows loading and
 * then stops showing it. Helpers find the dialog among the room screen's fragments and its pages
 * among the dialog's child fragments.
 */
package com.bribemex.kisslive.room.ranking_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.ranking_list.contribute.RoomContributeFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RoomContributeDialogTest {

    /**
     * Runs even when a test fails, so no room screen or room session carries into the next test.
     */
    @After
    public void leaveTheRoom() {
        OwnRoom.closeAll();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theRoomsIncomeOpensTheRankingsOfGiversAndReceivers() {
        OwnRoom room = OwnRoom.open("Ranked room");
        String me = room.owner.user.userId;
        // Grants the owner 1000 gold, enough for the 100 that the two gifts cost.
        TestSession.SERVER.grant(me, 1000, 0);
        // gift 5 costs 50 gold: two of them put 100 on the giver's account of the room
        TestSession.await(ChatRoomApi.sendGifts(room.roomId(), "5", me, 2, 1));

        // The income area may not exist right after the screen opens, so the test waits for it
        // before clicking.
        assertTrue(TestSession.idleUntil(() -> room.screen.findViewById(R.id.incomeLay) != null));
        room.screen.findViewById(R.id.incomeLay).performClick();

        // Looks the dialog up again on every poll, because it joins the fragment manager only
        // after the click is handled.
        assertTrue(TestSession.idleUntil(() -> {
            RoomContributeDialog dialog = shown(room);
            return dialog != null && dialog.getView() != null
                    && OwnRoom.texts(page(dialog, 0)).contains("100");
        }));

        RoomContributeDialog dialog = shown(room);
        // its day tabs share the strip's width: "30 days" is touched where it shows
        Screens.tap(Screens.text(page(dialog, 0), "30 days"));
        // Index 2 of the page's inner pager is the third tab, which is 30 days.
        assertEquals(2, ((ViewPager) page(dialog, 0).findViewById(R.id.viewPager)).getCurrentItem());

        // the second tab's page ranks the receivers, loaded when it is selected
        Screens.tap(Screens.text(dialog.requireView(), room.screen.getString(R.string.title_popularity_list)));
        // Polls this page on its own because its data is fetched only after it is selected.
        assertTrue(TestSession.idleUntil(() -> OwnRoom.texts(page(dialog, 1)).contains("100")));
    }

    /** No one has given in the room yet: a pull up on the empty day ranking ends its loading once answered. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingUpAnEmptyRankingEndsItsLoading() {
        OwnRoom room = OwnRoom.open("Quiet room");
        assertTrue(TestSession.idleUntil(() -> room.screen.findViewById(R.id.incomeLay) != null));
        room.screen.findViewById(R.id.incomeLay).performClick();
        assertTrue(TestSession.idleUntil(() -> dayRanking(room) != null));
        SmartRefreshLayout ranking = dayRanking(room);
        // The footer is taken to be the refresh layout's last child, which is where the loading
        // text appears.
        View footer = ranking.getChildAt(ranking.getChildCount() - 1);
        // once the first (empty) page is in, the pull up starts loading more
        assertTrue(TestSession.idleUntil(() -> {
            // Drags up 1200 px on every poll, so drags made before the first page arrived are
            // simply repeated.
            Screens.drag(ranking, -1200);
            return OwnRoom.texts(footer).contains("Loading...");
        }));
        // Loading must then end; a footer stuck on Loading... fails the wait.
        assertTrue(TestSession.idleUntil(() -> !OwnRoom.texts(footer).contains("Loading...")));
    }

    /**
     * Walks two fragment levels, the dialog's pager fragments and then their children, and picks
     * the RoomContributeFragment whose type argument is day and that has a view. Returns null
     * while any level is still missing.
     */
    private static SmartRefreshLayout dayRanking(OwnRoom room) {
        RoomContributeDialog dialog = shown(room);
        if (dialog == null || dialog.getView() == null) return null;
        for (Fragment pager : dialog.getChildFragmentManager().getFragments()) {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (f instanceof RoomContributeFragment && f.getView() != null && "day".equals(f.requireArguments().getString("type"))) {
                    return f.requireView().findViewById(R.id.refreshLayout);
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty detached View when the page fragment or its view is missing, so texts gives
     * an empty list instead of a null failing inside a poll.
     */
    private static View page(RoomContributeDialog dialog, int index) {
        Fragment f = dialog.getChildFragmentManager().getFragments().size() > index
                ? dialog.getChildFragmentManager().getFragments().get(index) : null;
        return f == null || f.getView() == null ? new View(dialog.requireContext()) : f.getView();
    }

    /**
     * Returns the first RoomContributeDialog in the room screen's fragment manager, or null before
     * one is shown.
     */
    private static RoomContributeDialog shown(OwnRoom room) {
        for (Fragment f : room.screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomContributeDialog) return (RoomContributeDialog) f;
        }
        return null;
    }
}
