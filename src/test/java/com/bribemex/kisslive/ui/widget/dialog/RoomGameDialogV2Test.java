package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.GameButtonEntity;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.BaiShunWebDialog;
import com.bribemex.kisslive.ui.adapter.RoomGameAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** The room's game button opens the game menu the backend gives for the user's role; a web game opens in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomGameDialogV2Test {
    /** At a phone's size, the menu's Games tab and a game on its page are touched where they show. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerPicksAWebGameFromTheRoomGameMenu() {
        RoomActivity room = InRoom.openOwnRoom("Game night");
        List<GameButtonEntity> roomGames = ((RoomGameAdapter) InRoom.gameMenuPage(room, "roomPk").getAdapter()).getData();
        assertEquals("the owner's room buttons, each once", List.of("roomPk", "wheel", "ludo", "redEnvelopes", "video"),
                roomGames.stream().map(g -> g.identity).collect(Collectors.toList()));
        View menu = shown(room, RoomGameDialogV2.class).requireView();
        ViewPager pages = menu.findViewById(R.id.viewPager);
        Screens.tap(Screens.text(menu, "Games"));
        // the pager slides to the tab's page (moved on here as its drawing would move it: the window draws no frames)
        assertTrue(RoomActivityTest.runUntil(() -> {
            pages.computeScroll();
            return pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth();
        }));
        Screens.tap((View) Screens.text(menu, "Fruit party").getParent());
        String url = shown(room, WebDialog.class).requireArguments().getString("HTML_URL");
        assertTrue(url, url.contains("game_fruit") && url.contains("roomId=" + RoomDataCenter.getInstance().getRoomId()));
    }

    /** The BaiShun game (1001) downloads its package and shows the page in it. */
    @Test
    public void aBaiShunGameLoadsItsPage() {
        // FileDownloader's service runs in the app's process here, bound as Android binds it. FileDownloader keeps its
        // first service and database for the whole JVM, so this is the one test of the class that downloads.
        TestSession.bindDownloads();
        RoomActivity room = InRoom.openOwnRoom("Slots night");
        InRoom.tapGame(room, "1001");
        WebView page = shown(room, BaiShunWebDialog.class).requireView().findViewById(R.id.baiShunWebView);
        assertTrue(TestSession.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/index.html"));
        // the page's script reads no other local file, nor another site's replies
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
