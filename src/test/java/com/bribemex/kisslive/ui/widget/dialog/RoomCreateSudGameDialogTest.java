package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.elnedex.yuebaobao.net.apis.SudGameApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.fragment.RoomBilliardsStartFragment;
import com.bribemex.kisslive.ui.fragment.RoomDominoStartFragment;
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFreeFragment;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A seat mini-game from the room's game menu: the owner chooses Domino's player count on its Paid page, then starts a free two-player table in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateSudGameDialogTest {
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnerStartsAFreeDominoTable() {
        RoomActivity room = InRoom.openOwnRoom("Domino room");
        RoomDataCenter.getInstance().setSudGameData(null);
        InRoom.tapGame(room, "domino");
        RoomCreateSudGameDialog create = shown(room, RoomCreateSudGameDialog.class);
        // the card lies on the screen over its dark ground, which covers the screen around it: a touch on the ground above the
        // card, a second after the last touch, asks whether to leave, as its close does; she stays
        View card = (View) create.requireView().findViewById(R.id.createSudGameBackBtn).getParent();
        android.graphics.Rect[] cardAt = new android.graphics.Rect[1];
        assertTrue(TestSession.idleUntil(() -> (cardAt[0] = InRoom.onItsGround(create.requireView().findViewById(R.id.root_layout), card)) != null));
        assertTrue("the card at " + cardAt[0], cardAt[0].top > 0);
        InRoom.touchAbove(card);
        assertTrue("leave?", TestSession.idleUntil(() -> RoomActivityTest.dialog(room, "FinishGameConfirmDialog") != null));
        tap(RoomActivityTest.dialog(room, "FinishGameConfirmDialog").findViewById(R.id.cancel_btn));
        assertTrue(TestSession.idleUntil(() -> RoomActivityTest.dialog(room, "FinishGameConfirmDialog") == null));
        assertTrue(create.isAdded());
        // the Paid page's Chosen mark moves to the player count touched
        tap(create.requireView().findViewById(R.id.payTab));
        View paid = shown(room, RoomDominoStartFragment.class).requireView(), paidFour = paid.findViewById(R.id.domino_start_person_four_layout);
        assertTrue(TestSession.idleUntil(paidFour::hasOnClickListeners));
        tap(paidFour);
        assertTrue("Chosen marks 4 players", paid.findViewById(R.id.domino_start_person_four_pick).isShown() && !paid.findViewById(R.id.domino_start_person_two_pick).isShown());
        tap(paid.findViewById(R.id.domino_start_person_two_layout));
        assertTrue("Chosen moves to 2 players", paid.findViewById(R.id.domino_start_person_two_pick).isShown() && !paid.findViewById(R.id.domino_start_person_four_pick).isShown());
        tap(create.requireView().findViewById(R.id.freeTab));
        RoomLudoStartFreeFragment free = shown(room, RoomLudoStartFreeFragment.class);
        // the Chosen mark shows on the player count touched
        View two = free.requireView().findViewById(R.id.ludoStartPersonTwoPickFree), four = free.requireView().findViewById(R.id.ludoStartPersonFourPickFree);
        tap(free.requireView().findViewById(R.id.ludoStartPersonFourLayoutFree));
        assertTrue("Chosen marks 4 players", four.isShown() && !two.isShown());
        tap(free.requireView().findViewById(R.id.ludoStartPersonTwoLayoutFree));
        assertTrue("Chosen moves to 2 players", two.isShown() && !four.isShown());
        tap(free.requireView().findViewById(R.id.ludoCreateFree));

        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getSudGameData() != null));
        assertEquals("domino", RoomDataCenter.getInstance().getSudGameData().gameTableType);
        assertTrue("the create dialog closes", TestSession.idleUntil(() -> !create.isAdded()));
    }

    /**
     * The host of a full, running paid Domino table for 4 comes back to it by Play -> Watch, with no game held by her app
     * (as after a new start): Quit game shows, and ending the table there gives each player her stake back. After a room
     * with no table (no Play), she opens a table for 3 and opens her room again, whose theme the phone keeps: Play takes her to it.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHostBackAtARunningPaidTableByWatchEndsItAndEachStakeComesBack() {
        List<RespLogin> players = new ArrayList<>();
        for (int i = 0; i < 3; i++) players.add(TestSession.register(TestSession.newPhone()));
        String roomId = InRoom.createRoom("Domino room").chatRoomInfo.roomId;
        players.add(0, InRoom.owner);
        for (RespLogin p : players) TestSession.SERVER.grant(p.user.userId, 1000, 0);
        String tableId = TestSession.await(SudGameApi.INSTANCE.createDominoRoom(100, 4, 0, false, roomId, "domino", 0, 0, 0, false, false, null, false))
                .values().get(0).tableId;
        for (int i = 1; i < 4; i++) {
            int seat = i;
            TestSession.as(players.get(i), () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
            TestSession.as(players.get(i), () -> SudGameApi.INSTANCE.seatDominoRoom(tableId, roomId, seat));
        }
        for (RespLogin p : players) assertEquals(900, gold(p));

        MMKVUtil.getInstance().encodePrimitive("room_theme_content", ""); // no theme kept, as on a new start: it answers late
        RoomActivity room = RoomActivityTest.join(roomId).get();
        assertTrue(RoomActivityTest.runUntil(() -> room.findViewById(R.id.playingGameListSvg).isShown()));
        RoomActivityTest.touch(room.findViewById(R.id.playingGameListSvg));
        assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(room, "RoomPlayingGameDialog") != null));
        RecyclerView games = RoomActivityTest.dialog(room, "RoomPlayingGameDialog").findViewById(R.id.domino_hall_game_list);
        assertTrue(RoomActivityTest.runUntil(() -> games.isShown() && games.getChildCount() == 1));
        TextView watch = games.getChildAt(0).findViewById(R.id.playing_game_join);
        assertEquals(room.getString(R.string.domino_watch), watch.getText().toString());
        RoomActivityTest.touch(watch);

        assertTrue("Quit game shows", RoomActivityTest.runUntil(() -> room.findViewById(R.id.quitGameBtn) != null && room.findViewById(R.id.quitGameBtn).isShown()));
        RoomActivityTest.touch(room.findViewById(R.id.quitGameBtn));
        assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(room, "FinishGameConfirmDialog") != null));
        RoomActivityTest.touch(RoomActivityTest.dialog(room, "FinishGameConfirmDialog").findViewById(R.id.confirm_btn));
        for (RespLogin p : players) assertTrue(RoomActivityTest.runUntil(() -> gold(p) == 1000));
        assertTrue("the panel closes", RoomActivityTest.runUntil(() -> !room.findViewById(R.id.layout_room_game).isShown()));

        // she goes to another room, with no table, and opens a table for 3 at 70 gold in her own, where a player sits
        String otherId = TestSession.as(players.get(1), () -> AppApi.createChatRoom("", "Other room", "Welcome")).chatRoomInfo.roomId;
        RoomActivity other = RoomActivityTest.join(otherId).get();
        assertFalse("no table, no Play", RoomActivityTest.runUntil(() -> other.findViewById(R.id.playingGameListSvg).isShown()));
        String openId = TestSession.await(SudGameApi.INSTANCE.createDominoRoom(70, 3, 0, false, roomId, "domino", 0, 0, 0, false, false, null, false))
                .values().get(0).tableId;
        TestSession.as(players.get(2), () -> SudGameApi.INSTANCE.seatDominoRoom(openId, roomId, 1));
        // she opens her own room again, as the app opens one's own room (the phone keeps its theme now): Play takes her to her table
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.nav2OpenRoom(from);
        RoomActivity back = Robolectric.buildActivity(RoomActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(RoomActivityTest.runUntil(() -> CommonInfoProvider.isInChatRoom && roomId.equals(RoomDataCenter.getInstance().getRoomId())
                && back.findViewById(R.id.seatViewRootLay) != null));
        assertTrue("Play shows", RoomActivityTest.runUntil(() -> back.findViewById(R.id.playingGameListSvg).isShown()));
        RoomActivityTest.touch(back.findViewById(R.id.playingGameListSvg));
        assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(back, "RoomPlayingGameDialog") != null));
        RecyclerView open = RoomActivityTest.dialog(back, "RoomPlayingGameDialog").findViewById(R.id.domino_hall_game_list);
        assertTrue(RoomActivityTest.runUntil(() -> open.isShown() && open.getChildCount() == 1));
        TextView join = open.getChildAt(0).findViewById(R.id.playing_game_join);
        assertEquals(back.getString(R.string.domino_join_room), join.getText().toString());
        RoomActivityTest.touch(join);
        assertTrue("her table shows", RoomActivityTest.runUntil(() -> back.findViewById(R.id.layout_room_game).isShown()));
    }

    /**
     * The host of a running paid Billiards table (500 gold, a player in the other seat) closes her room, by Close -> Close
     * and by Close -> Minimize and then entering another room: the table ends with her room, each stake comes back (on the
     * backend, and on her phone's gold as her gift panel shows it), and in her room opened again she opens a new table.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHostClosingHerRoomEndsItsRunningPaidTableAndEachStakeComesBack() {
        RoomActivity[] room = {InRoom.openOwnRoom("Billiards room")};
        String roomId = RoomDataCenter.getInstance().getRoomId();
        RespLogin host = InRoom.owner, player = TestSession.register(TestSession.newPhone());
        InRoom.grantGold(1000);
        TestSession.SERVER.grant(player.user.userId, 1000, 0);
        String otherId = TestSession.as(player, () -> AppApi.createChatRoom("", "Other room", "Welcome")).chatRoomInfo.roomId;
        for (boolean minimize : new boolean[]{false, true}) {
            RoomActivity at = room[0];
            String tableId = openBilliards(at);
            TestSession.as(player, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
            TestSession.as(player, () -> SudGameApi.INSTANCE.seatDominoRoom(tableId, roomId, 0));
            assertEquals("the table runs", "RUNNING", TestSession.as(player, SudGameApi.INSTANCE::checkUserInTable).tableStatus);
            for (RespLogin p : List.of(host, player)) assertEquals(500, gold(p));

            RoomActivityTest.touch(at.findViewById(R.id.closeIvClick));
            assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(at, "RoomCloseDialog") != null));
            if (minimize) {
                RoomActivityTest.touch(RoomActivityTest.dialog(at, "RoomCloseDialog").findViewById(R.id.minimizeTv));
                assertTrue(RoomActivityTest.runUntil(at::isFinishing));
                RoomActivityTest.join(otherId);
            } else {
                RoomActivityTest.touch(RoomActivityTest.dialog(at, "RoomCloseDialog").findViewById(R.id.closeTv));
                assertTrue(RoomActivityTest.runUntil(() -> !CommonInfoProvider.isInChatRoom && at.findViewById(R.id.close) != null && at.findViewById(R.id.close).isShown()));
                RoomActivityTest.touch(at.findViewById(R.id.close));
                assertTrue(RoomActivityTest.runUntil(at::isFinishing));
            }
            for (RespLogin p : List.of(host, player)) assertTrue("each stake comes back", RoomActivityTest.runUntil(() -> gold(p) == 1000));
            assertFalse("no table is left in her room", TestSession.await(SudGameApi.INSTANCE.getRoomPlayingGameEntrance("billiards", roomId)).values().get(0).getShow());

            // she opens her room again: her gift panel shows her gold with her stake back, and she opens a new table
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            Navigator.nav2OpenRoom(from);
            RoomActivity back = room[0] = Robolectric.buildActivity(RoomActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            assertTrue(RoomActivityTest.runUntil(() -> CommonInfoProvider.isInChatRoom && roomId.equals(RoomDataCenter.getInstance().getRoomId())
                    && back.findViewById(R.id.iv_game) != null));
            RoomActivityTest.touch(back.findViewById(R.id.iv_send_gift));
            assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(back, "RoomGiftDialog") != null));
            View gifts = RoomActivityTest.dialog(back, "RoomGiftDialog");
            View[] goldTab = new View[1];
            assertTrue(RoomActivityTest.runUntil(() -> (goldTab[0] = RoomActivityTest.found(gifts, v -> v instanceof TextView && "Gold".equals(((TextView) v).getText().toString()))) != null));
            RoomActivityTest.touch(goldTab[0]);
            TextView shown = gifts.findViewById(R.id.goldTv);
            assertTrue("her gold shows 1000", RoomActivityTest.runUntil(() -> shown.isShown() && StringUtil.convertThousand(1000).equals(shown.getText().toString())));
            ((DialogFragment) back.getSupportFragmentManager().findFragmentByTag("RoomGiftDialog")).dismiss();
        }
        openBilliards(room[0]);
    }

    /** The host opens a paid two-player Billiards table at 500 gold from her room's game menu; returns its id once her app holds it. */
    private static String openBilliards(RoomActivity room) {
        RoomDataCenter.getInstance().setSudGameData(null);
        InRoom.tapGame(room, "billiards");
        RoomCreateSudGameDialog create = shown(room, RoomCreateSudGameDialog.class);
        RoomActivityTest.touch(create.requireView().findViewById(R.id.payTab));
        View paid = shown(room, RoomBilliardsStartFragment.class).requireView();
        RecyclerView golds = paid.findViewById(R.id.gameRewardGoldList);
        assertTrue(RoomActivityTest.runUntil(() -> golds.getChildCount() == 3 && golds.isShown()));
        RoomActivityTest.touch(golds.getChildAt(1));
        RoomActivityTest.touch(paid.findViewById(R.id.ludoStart));
        assertTrue(RoomActivityTest.runUntil(() -> RoomDataCenter.getInstance().getSudGameData() != null && !create.isAdded()));
        assertEquals("billiards", RoomDataCenter.getInstance().getSudGameData().gameTableType);
        assertEquals(500, RoomDataCenter.getInstance().getSudGameData().gameTableConfig.ticket);
        return RoomDataCenter.getInstance().getSudGameData().tableId;
    }

    private static long gold(RespLogin who) {
        return TestSession.as(who, () -> UserApi.getRechargeInfo("wallet")).gold;
    }
}
