package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.bribemex.kisslive.ui.activity.ShareActivity;
import com.bribemex.kisslive.ui.fragment.RoomSudGameTotalSettlementDialog;
import com.bribemex.kisslive.ui.fragment.RoomBilliardsStartFragment;
import com.bribemex.kisslive.ui.fragment.RoomDominoStartFragment;
import com.bribemex.kisslive.ui.fragment.RoomLiarsMasterFragment;
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFragment;
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFreeFragment;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.tencent.imsdk.v2.TimServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A seat mini-game from the room's game menu: the owner chooses Domino's player count on its Paid page, then starts a free two-player table in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateSudGameDialogTest {
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    /**
     * ... and with a second player the table runs: the mini-game service's round result (262) shows over the table within
     * the screen, each row's scores and tiles apart; its last one opens the result page, whose rows read rank, gold and
     * score apart and whose Share makes its picture of the result and goes on to the share screen, in the winner's room
     * and, at a second table, in the loser's.
     */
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

        // a second player sits and the table runs; the mini-game service sends a round's result and then the game's (262)
        String roomId = RoomDataCenter.getInstance().getRoomId();
        RespLogin player = TestSession.register(TestSession.newPhone());
        TestSession.as(player, () -> RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        for (boolean herWin : new boolean[]{true, false}) {
            if (!herWin) openFreeDomino(room);
            String tableId = RoomDataCenter.getInstance().getSudGameData().tableId;
            TestSession.as(player, () -> SudGameApi.INSTANCE.seatDominoRoom(tableId, roomId, -1));
            assertTrue("the table runs", RoomActivityTest.runUntil(() -> "RUNNING".equals(RoomDataCenter.getInstance().getSudGameData().tableStatus)));
            RespLogin winner = herWin ? InRoom.owner : player, loser = herWin ? player : InRoom.owner;
            settle(tableId, "1", false, score(winner, herWin ? "Amira" : "Bassem", 1, 41, 41, 0, true, "a12"), score(loser, herWin ? "Bassem" : "Amira", 2, 12, 12, 0, false, "a34,a56,a60"));
            View round = room.findViewById(R.id.domino_round_settlement);
            RecyclerView rows = room.findViewById(R.id.domino_round_settlement_list);
            assertTrue("the round's result shows", RoomActivityTest.runUntil(() -> round.isShown() && rows.getChildCount() == 2));
            assertTrue("the round's result lies within the screen", withinScreen(round));
            int[] roundAt = new int[2], barAt = new int[2];
            round.getLocationOnScreen(roundAt);
            room.findViewById(R.id.layout_room_action_bar).getLocationOnScreen(barAt);
            assertTrue("above the room's bottom bar", roundAt[1] + round.getHeight() <= barAt[1]);
            TextView next = room.findViewById(R.id.domino_round_settlement_bottom);
            assertTrue(withinScreen(next) && next.getWidth() > 0 && room.getString(R.string.domino_round_next).equals(next.getText().toString()));
            for (int i = 0; i < 2; i++) {
                View row = rows.getChildAt(i);
                assertTrue("row " + i, withinScreen(row));
                apart(row, R.id.item_domino_round_settlement_num, R.id.item_domino_round_settlement_round_back, R.id.item_domino_round_settlement_total_back);
                RecyclerView tiles = row.findViewById(R.id.domino_round_settlement_dice_list);
                assertEquals("row " + i + "'s tiles", i == 0 ? 1 : 3, tiles.getChildCount());
                for (int t = 0; t < tiles.getChildCount(); t++) {
                    android.widget.ImageView top = tiles.getChildAt(t).findViewById(R.id.item_domino_round_settlement_dice_top),
                            bottom = tiles.getChildAt(t).findViewById(R.id.item_domino_round_settlement_dice_bottom);
                    assertTrue("tile " + t + " of row " + i + " shows", withinScreen(top) && withinScreen(bottom) && top.getDrawable() != null && bottom.getDrawable() != null);
                    // each number has its own colour
                    assertTrue("tile " + t + " of row " + i + ": its two numbers look unlike", colour(top) != colour(bottom));
                }
            }
            // the game's last round: its result page, in the winner's and then in the loser's room
            settle(tableId, "2", true, score(winner, herWin ? "Amira" : "Bassem", 1, 30, 71, 50, true, "a12"), score(loser, herWin ? "Bassem" : "Amira", 2, 25, 37, 10, false, "a34"));
            assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(room, "RoomSudGameTotalSettlementDialog") != null));
            RoomSudGameTotalSettlementDialog result = (RoomSudGameTotalSettlementDialog) room.getSupportFragmentManager().findFragmentByTag("RoomSudGameTotalSettlementDialog");
            View page = result.requireView();
            RecyclerView players = page.findViewById(R.id.domino_total_settlement_list);
            assertTrue(RoomActivityTest.runUntil(() -> players.getChildCount() == 2 && players.getChildAt(1).getHeight() > 0));
            for (int i = 0; i < 2; i++) {
                View row = players.getChildAt(i);
                assertTrue("row " + i, withinScreen(row));
                TextView gold = row.findViewById(R.id.item_domino_total_settlement_reward_gold);
                assertEquals(i == 0 ? "50" : "10", gold.getText().toString());
                // the gold stands in its reward row, beside the coin
                View reward = row.findViewById(R.id.item_domino_total_settlement_reward);
                assertTrue("row " + i + "'s gold", gold.getParent() == reward && withinScreen(reward) && reward.getWidth() > gold.getWidth());
                apart(row, R.id.item_domino_total_settlement_num, R.id.item_domino_total_settlement_reward, R.id.item_domino_total_settlement_total_back);
                assertEquals(i == 0 ? "71" : "37", ((TextView) row.findViewById(R.id.item_domino_total_settlement_total_fraction)).getText().toString());
            }
            // Share makes its picture of the result and goes on to the share screen
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
            View shareView = page.findViewById(R.id.domino_total_settlement_share_view), anim = page.findViewById(R.id.domino_total_settlement_anim);
            int width = shareView.getWidth(), height = shareView.getHeight();
            int[] animAt = new int[2], shareAt = new int[2];
            anim.getLocationOnScreen(animAt);
            shareView.getLocationOnScreen(shareAt);
            RoomActivityTest.touch(page.findViewById(R.id.domino_total_settlement_shale));
            assertTrue("the share screen opens", TestSession.awaitStart(ShareActivity.class) != null);
            android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeFile(result.getShareImagePath());
            assertTrue("the picture holds the result", shot != null && shot.getWidth() == width && shot.getHeight() == height && height >= players.getHeight());
            // with her win's (or loss's) picture where the animation plays
            android.graphics.Bitmap won = android.graphics.BitmapFactory.decodeResource(room.getResources(), herWin ? R.mipmap.ic_domino_win : R.mipmap.ic_domino_failed);
            assertEquals(won.getPixel(won.getWidth() / 2, won.getHeight() / 2),
                    shot.getPixel(animAt[0] - shareAt[0] + anim.getWidth() / 2, animAt[1] - shareAt[1] + anim.getHeight() / 2));
            RoomActivityTest.touch(page.findViewById(R.id.domino_total_settlement_close));
            assertTrue(RoomActivityTest.runUntil(() -> RoomActivityTest.dialog(room, "RoomSudGameTotalSettlementDialog") == null));
            // the mini-game service ends the table with its game
            TestSession.await(SudGameApi.INSTANCE.closeSudGame(tableId, roomId));
        }
    }

    /** Ludo's Paid page, made again by the system (as after the phone turns), stays the Paid page: no robot match, which only the Free page offers. */
    @Test
    public void ludosPaidPageMadeAgainStaysPaid() {
        TestSession.signIn();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RoomLudoStartFragment(false), "paid").commitNow();
        assertEquals(View.GONE, screen.get().getSupportFragmentManager().findFragmentByTag("paid").requireView().findViewById(R.id.match_robot_group).getVisibility());
        screen.recreate();
        Fragment paid = screen.get().getSupportFragmentManager().findFragmentByTag("paid");
        assertEquals(View.GONE, paid.requireView().findViewById(R.id.match_robot_group).getVisibility());
    }

    /** Carrom's create dialog, made again by the system (as after the phone turns), stays Carrom's: one page, without Ludo's Free and Paid tabs. */
    @Test
    public void carromsCreateDialogMadeAgainStaysCarroms() {
        InRoom.openOwnRoom("Carrom room");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new RoomCreateSudGameDialog("carrom").show(screen.get().getSupportFragmentManager(), "create");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment create = screen.get().getSupportFragmentManager().findFragmentByTag("create");
        assertEquals(View.GONE, create.requireView().findViewById(R.id.freeAndPayTab).getVisibility());
    }

    /** Domino's create dialog, made again by the system, holds its pages once each: on the Paid tab the Paid page alone shows. */
    @Test
    public void dominosCreateDialogMadeAgainShowsOnePage() {
        InRoom.openOwnRoom("Domino room");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new RoomCreateSudGameDialog("domino").show(screen.get().getSupportFragmentManager(), "create");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment create = screen.get().getSupportFragmentManager().findFragmentByTag("create");
        tap(create.requireView().findViewById(R.id.payTab));
        List<Fragment> pages = new ArrayList<>();
        for (Fragment page : create.getChildFragmentManager().getFragments()) if (page.isVisible()) pages.add(page);
        assertEquals(1, pages.size());
        assertTrue(pages.get(0) instanceof RoomDominoStartFragment);
    }

    /** Carrom's Paid page, made again by the system, stays Carrom's: its own two- and four-player choices and its game modes. */
    @Test
    public void carromsPaidPageMadeAgainStaysCarroms() {
        TestSession.signIn();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RoomLiarsMasterFragment("carrom"), "paid").commitNow();
        screen.recreate();
        View paid = screen.get().getSupportFragmentManager().findFragmentByTag("paid").requireView();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.clobberStartPersonTwoLayout).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.mode_layout).getVisibility());
    }

    /** The owner opens a free two-player Domino table from her room's game menu, as above; returns once her app holds it. */
    private static void openFreeDomino(RoomActivity room) {
        InRoom.tapGame(room, "domino");
        RoomCreateSudGameDialog create = shown(room, RoomCreateSudGameDialog.class);
        tap(create.requireView().findViewById(R.id.freeTab));
        RoomLudoStartFreeFragment free = shown(room, RoomLudoStartFreeFragment.class);
        tap(free.requireView().findViewById(R.id.ludoStartPersonTwoLayoutFree));
        tap(free.requireView().findViewById(R.id.ludoCreateFree));
        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getSudGameData() != null && !create.isAdded()));
    }

    /** One player's line of a 262 result, as the mini-game service writes it. */
    private static java.util.Map<String, Object> score(RespLogin who, String name, int ranking, int score, int total, int reward, boolean winner, String cards) {
        java.util.Map<String, Object> user = new java.util.HashMap<>();
        user.put("userId", who.user.userId);
        user.put("nickName", name);
        user.put("headImg", who.user.headImg);
        java.util.Map<String, Object> line = new java.util.HashMap<>();
        line.put("ranking", ranking);
        line.put("score", score);
        line.put("totalScore", total);
        line.put("rewardAmount", reward);
        line.put("isWinner", winner);
        line.put("cards", cards);
        line.put("userInfo", user);
        return line;
    }

    /** The mini-game service's result (custom message 262) into the table's IM group, as the server sends its messages there. */
    @SafeVarargs
    private static void settle(String tableId, String roundNo, boolean over, java.util.Map<String, Object>... scores) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("roundNo", roundNo);
        data.put("over", over);
        data.put("scores", gson.toJson(scores));
        java.util.Map<String, Object> message = new java.util.HashMap<>();
        message.put("type", 262);
        message.put("data", data);
        TimServer.sendMessage("admin", null, tableId, TimServer.appSession().messageManager()
                .createCustomMessage(gson.toJson(message).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** Whether the view lies whole within the screen, at a size. */
    private static boolean withinScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = v.getResources().getDisplayMetrics();
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= screen.widthPixels && at[1] + v.getHeight() <= screen.heightPixels;
    }

    /** The row's parts with these ids each show, at a size, and none of them covers another. */
    private static void apart(View row, int... ids) {
        android.graphics.Rect[] at = new android.graphics.Rect[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View part = row.findViewById(ids[i]);
            assertTrue(row.getResources().getResourceEntryName(ids[i]) + " shows", withinScreen(part));
            at[i] = new android.graphics.Rect();
            part.getGlobalVisibleRect(at[i]);
            for (int j = 0; j < i; j++) {
                assertFalse(row.getResources().getResourceEntryName(ids[i]) + " and " + row.getResources().getResourceEntryName(ids[j]) + " apart",
                        android.graphics.Rect.intersects(at[i], at[j]));
            }
        }
    }

    /** The colour at the middle of the picture the view shows. */
    private static int colour(android.widget.ImageView v) {
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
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
