/*
 * Robolectric tests of the game tab on the main screen, at phone size. The tab is a single outer
 * RecyclerView. Some of its rows hold inner lists, namely the game entrances and the sort row,
 * which inner() finds. Its data mixes room rows with an empty-room placeholder, which roomNames()
 * filters out. openTable prepares backend rooms with an open game table before sign-in. The taps
 * are then checked through the screen started via the MainScreen rule. The banner test instead
 * builds TabGameAdapter by itself inside a plain Activity.
 */
package com.bribemex.kisslive.ui.home.game;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.MultiItemEntity;
import com.bribemex.kisslive.net.bean.resp.ResGameInfoList;
import com.bribemex.kisslive.net.bean.resp.ResGameRoomList;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.CreateRoomActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MainScreen;
import com.elnedex.yuebaobao.net.apis.SudGameApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game tab lists the backend's games and the rooms with a table open under one sort row; picking a game matches such a room, or with none leads to creating my own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TabGameFragmentTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    @Test
    public void gameWithNoOpenTableLeadsToCreateRoom() {
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        // The microphone permission is granted before the game tap, so the flow after the tap runs
        // with it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MainActivity main = screen.open("game");
        RecyclerView list = MainScreen.find(main.getSupportFragmentManager(), TabGameFragment.class).requireView().findViewById(R.id.recycler_view);
        RecyclerView[] games = new RecyclerView[1];
        // The array lets the lambda keep the inner list it found; the wait needs both the row to
        // be attached and its entries to be laid out.
        assertTrue(idleUntil(() -> (games[0] = inner(list, R.id.tab_game_entrance_recycler)) != null && games[0].getChildCount() > 0));

        Screens.tap(games[0].getChildAt(0));
        assertEquals(CreateRoomActivity.class.getName(), screen.startedScreen().getComponent().getClassName());
    }

    @Test
    public void theTabListsAndMatchesTheRoomsWithAnOpenTable() {
        // The billiards room id is kept so that 438 can check the game tap matched this table.
        String billiards = openTable("Billiards table", "billiards");
        openTable("Domino table", "domino");
        CommonInfoProvider.saveLoginInfo(TestSession.signIn());
        MainActivity main = screen.open("game");
        View tab = MainScreen.find(main.getSupportFragmentManager(), TabGameFragment.class).requireView();
        RecyclerView list = tab.findViewById(R.id.recycler_view);

        // For each game, a tap on its sort entry should narrow the list to exactly that game's one
        // room.
        for (String[] game : new String[][]{{"billiards", "Billiards table"}, {"domino", "Domino table"}}) {
            RecyclerView[] sort = new RecyclerView[1];
            assertTrue(idleUntil(() -> (sort[0] = inner(list, R.id.sort_recycler)) != null && sort[0].getChildCount() > 0));
            InRoom.tapRow(sort[0], position(sort[0], game[0]));
            assertTrue(game[0] + " lists its table's room", idleUntil(() -> roomNames(list).equals(List.of(game[1]))));
        }
        // the first type, where the tab opens, lists every game's rooms; a game with no table shows its empty row's word
        Screens.tap(inner(list, R.id.sort_recycler).findViewHolderForAdapterPosition(0).itemView);
        assertTrue(idleUntil(() -> roomNames(list).containsAll(List.of("Billiards table", "Domino table"))));
        // No table is opened for baloot here, so its filter should list no rooms and show the
        // empty word instead.
        Screens.tap(inner(list, R.id.sort_recycler).findViewHolderForAdapterPosition(position(inner(list, R.id.sort_recycler), "baloot")).itemView);
        assertTrue(idleUntil(() -> roomNames(list).isEmpty() && Screens.text(list, main.getString(R.string.game_room_empty)) != null));
        assertTrue(inner(list, R.id.sort_recycler).isShown());
        // The sticky copy of the sort row must stay hidden while the inline one shows, so only one
        // sort row is visible.
        assertFalse("one sort row shows", tab.findViewById(R.id.sticky_sort_recycler).isShown());

        RecyclerView[] games = new RecyclerView[1];
        assertTrue(idleUntil(() -> (games[0] = inner(list, R.id.tab_game_entrance_recycler)) != null && games[0].getChildCount() > 0));
        Screens.tap(games[0].getChildAt(position(games[0], "billiards")));
        Intent next = screen.startedScreen();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        // The join event extra must carry the billiards room id, since that is the only billiards
        // table this test opened.
        assertTrue(next.getStringExtra(RoomActivity.getJoinRoomEvent()).contains(billiards));
    }

    /** The tab's banner row, bound for the first time with a banner, shows its page. */
    @Test
    public void theBannerRowShowsItsBannerOnItsFirstBind() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BannerEntity banner = new BannerEntity();
        banner.imageUrl = "banner.png";
        List<MultiItemEntity> rows = new ArrayList<>(List.of(new MultiItemEntity(TabGameItemType.BANNER.getValue(), List.of(banner))));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new TabGameAdapter(rows, new OptionsCallback() {
            public void onCreateGameClick() {}
            public void onSortClick(String sort) {}
            public void onGameEntranceClick(String id) {}
        }));
        screen.setContentView(list);
        // The adapter is bound on its own in a bare Activity, with do-nothing callbacks, so this
        // layout pass is the banner row's first bind.
        InRoom.layOut(list);
        ViewPager pages = (ViewPager) RoomActivityTest.found(list, v -> v instanceof ViewPager);
        // One banner entity should give the pager exactly one page.
        assertEquals(1, pages.getChildCount());
    }

    /** A new user's room with a game table of this type opened in it, as the room's game start screens open one; returns the room id. */
    private static String openTable(String name, String type) {
        String roomId = InRoom.createRoom(name).chatRoomInfo.roomId;
        // Awaiting the call means the table exists before any tab asks the backend for rooms.
        TestSession.await(SudGameApi.INSTANCE.createDominoRoom(0, 2, 0, false, roomId, type, 1, 4, 0, false, false, null, false));
        return roomId;
    }

    /**
     * Finds the index of a game id in either inner list. Items that are GameInfo are read through
     * GameInfo; all others are cast to GameTypeInfo. An absent id throws AssertionError.
     */
    private static int position(RecyclerView games, String gameId) {
        List<?> data = ((BaseQuickAdapter<?, ?>) games.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object g = data.get(i);
            if (gameId.equals(g instanceof ResGameInfoList.GameInfo ? ((ResGameInfoList.GameInfo) g).getGameId() : ((ResGameInfoList.GameTypeInfo) g).getGameId())) return i;
        }
        throw new AssertionError(gameId + " is not listed");
    }

    /**
     * Each row's room sits in MultiItemEntity.obj. A GameRoomInfo marked as the empty type is the
     * placeholder and is skipped, so an empty result with the empty word shown means there are no
     * real rooms.
     */
    private static List<String> roomNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            Object room = ((com.bribemex.kisslive.model.MultiItemEntity) row).obj;
            if (room instanceof ResGameRoomList.GameRoomInfo && !((ResGameRoomList.GameRoomInfo) room).isEmptyType()) names.add(((ResGameRoomList.GameRoomInfo) room).getRoomName());
        }
        return names;
    }

    /**
     * Searches only the outer list's attached child views, so it returns null for a row that is
     * not laid out yet or has scrolled off; callers wait with idleUntil for that reason.
     */
    private static RecyclerView inner(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView inner = list.getChildAt(i).findViewById(id);
            if (inner != null) return inner;
        }
        return null;
    }
}
