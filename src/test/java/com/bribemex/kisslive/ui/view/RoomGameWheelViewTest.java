/*
 * Drives the room's lucky wheel through a signed-in test session against a test server. The room's
 * chat-room queue carries the wheel as a JSON entry, which wheelInQueue reads to check what the
 * backend holds. The owner tests open the wheel's setting panel from the game menu and check the
 * player-count list, the ticket price and its correction, and that a refused price opens no wheel.
 * The guest test has the owner and a player act through API calls under their own logins. The
 * guest's screen must then follow each step: the wheel appears, its player count rises, it spins,
 * and a winner shows. Every wait polls with idleUntil or runUntil instead of sleeping.
 */
package com.bribemex.kisslive.ui.view;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.TestSession.as;
import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest.seat;
import static com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest.sits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespGetChatRoomQueueInfo;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.util.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lucky wheel from the room's game menu: the owner sets a ticket price and opens the wheel for the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomGameWheelViewTest {
    /**
     * Reuses RoomActivityTest's teardown through a fresh instance, so every test here ends the
     * room the same way that suite's tests do.
     */
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theOwnerOpensALuckyWheelForTheRoom() {
        RoomActivity room = InRoom.openOwnRoom("Wheel room");
        InRoom.tapGame(room, "wheel");
        // The wheel panel is looked up by its type through the whole window tree, not by id.
        RoomGameWheelView wheel = find(room.getWindow().getDecorView(), RoomGameWheelView.class);
        // idleUntil runs the looper until the start button shows, and the test then reads the
        // panel's other views.
        assertTrue("the wheel setting shows", idleUntil(() -> wheel.findViewById(R.id.startTv).isShown()));

        // the player count is chosen from its list, which opens on the default count among its counts, and marks the chosen count when it opens again
        touch(wheel.findViewById(R.id.maxPlayerLay));
        // A one-element array lets the polling lambda store the popup it found for the steps after
        // it.
        PopupWindow[] counts = new PopupWindow[1];
        // The count list is the application's latest popup window, and it counts only once it is
        // actually showing.
        assertTrue(idleUntil(() -> (counts[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && counts[0].isShowing()));
        assertMarks(counts[0], "8");
        touch(Screens.text(counts[0].getContentView(), "6"));
        // Choosing "6" must both dismiss the popup and copy the count into the panel's label.
        assertTrue(idleUntil(() -> !counts[0].isShowing() && "6".contentEquals(((TextView) wheel.findViewById(R.id.maxPlayerTv)).getText())));
        touch(wheel.findViewById(R.id.maxPlayerLay));
        // Reopening must give a new popup instance, so the check cannot pass on the dismissed one
        // held in counts[0].
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != counts[0]
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        assertMarks(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "6");
        touch(wheel.findViewById(R.id.maxPlayerLay));

        ((EditText) wheel.findViewById(R.id.ticketsPriceEdit)).setText("20");
        // After this tap the owner is not among the wheel's players, which the empty userList
        // check below expects.
        tap(wheel.findViewById(R.id.alsoJoinClickView));
        tap(wheel.findViewById(R.id.startTv));

        String roomId = RoomDataCenter.getInstance().getRoomId();
        JsonObject[] open = new JsonObject[1];
        // Polls the queue until a wheel entry appears, since the start request reaches the server
        // on its own thread.
        assertTrue(idleUntil(() -> (open[0] = wheelInQueue(roomId)) != null));
        // The queued wheel must carry status 1, the typed price of 20 and the chosen count of 6.
        assertEquals(1, open[0].get("wheelStatus").getAsInt());
        assertEquals(20, open[0].get("ticketsPrice").getAsInt());
        assertEquals(6, open[0].get("maxJoinNumber").getAsInt());
        assertEquals("the owner only opens it", 0, open[0].getAsJsonArray("userList").size());
        // The panel's count reads 0 of the 6 chosen, because the owner only opened the wheel and
        // did not join it.
        assertTrue("the panel reads the count chosen", idleUntil(() -> "0/6".contentEquals(((TextView) wheel.findViewById(R.id.playerNumTv)).getText())));
    }

    /** The count list's four counts, the one given alone marked Chosen. */
    private static void assertMarks(PopupWindow counts, String count) {
        RecyclerView rows = counts.getContentView().findViewById(R.id.baseRv);
        // Waits until all four rows are bound before any row is read.
        assertTrue(idleUntil(() -> rows.getChildCount() == 4));
        int marked = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            ImageView mark = row.findViewById(R.id.checkIv);
            // A row counts as marked only if its check image is both visible and has a drawable.
            boolean shown = mark.isShown() && mark.getDrawable() != null;
            // Each row's mark must match whether its title equals the given count, so a second
            // marked row fails here too.
            assertEquals(count.contentEquals(((TextView) row.findViewById(R.id.tvTitle)).getText()), shown);
            if (shown) marked++;
        }
        assertEquals(1, marked);
    }

    @Test
    public void aTicketPriceOutsideTheRulesIsCorrectedAndNoWheelOpens() {
        RoomActivity room = InRoom.openOwnRoom("Careful wheel room");
        InRoom.tapGame(room, "wheel");
        RoomGameWheelView wheel = find(room.getWindow().getDecorView(), RoomGameWheelView.class);
        assertTrue(idleUntil(() -> wheel.findViewById(R.id.startTv).isShown()));
        EditText price = wheel.findViewById(R.id.ticketsPriceEdit);
        // The same tap as in the first test, so a corrected price is the only thing that could
        // stop the wheel.
        tap(wheel.findViewById(R.id.alsoJoinClickView));

        // the client config allows 0 to 1000 gold, in steps of 10
        for (String[] typedAndCorrected : new String[][]{{"5000", "1000"}, {"25", "0"}, {"ten", "0"}}) {
            price.setText(typedAndCorrected[0]);
            tap(wheel.findViewById(R.id.startTv));
            assertEquals(typedAndCorrected[1], price.getText().toString());
        }
        // After all three refused starts the queue still holds no wheel entry.
        assertEquals(null, wheelInQueue(RoomDataCenter.getInstance().getRoomId()));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aGuestSeesTheWheelTheOwnerStartsAndItsPlayersAndStillTakesASeat() {
        // The owner signs in and creates the room, then auto-apply for seats is toggled under the
        // owner's login.
        RespLogin owner = TestSession.signIn();
        String roomId = await(AppApi.createChatRoom("", "Wheel room", "hello")).values().get(0).chatRoomInfo.roomId;
        as(owner, () -> ChatRoomApi.toggleUpdateAutoApplySeat(roomId));
        RespLogin player = TestSession.register(TestSession.newPhone());
        // The player is granted funds on the test server before it joins the wheel below.
        SERVER.grant(player.user.userId, 100, 0);
        // The guest signs in last, so the room that join opens is shown from the guest's side,
        // while as(...) runs the owner's and player's calls.
        String guest = TestSession.signIn().user.userId;
        RoomActivity room = join(roomId).get();

        // The 8 passed here is the player limit the guest's panel must show as 0/8.
        as(owner, () -> ChatRoomApi.openRoomWheel(roomId, 10, 8, false));
        assertTrue("the guest's panel shows the running wheel", runUntil(() -> room.findViewById(R.id.wheelView) != null
                && room.findViewById(R.id.wheelView).isShown() && "0/8".contentEquals(((TextView) room.findViewById(R.id.playerNumTv)).getText())));
        as(player, () -> ChatRoomApi.joinRoomWheel(roomId));
        WheelDivisionView wheel = room.findViewById(R.id.wheelDivisionView);
        // The guest's view must show the count going to 1/8 and a single wheel division whose id
        // is the player's.
        assertTrue("and its player", runUntil(() -> "1/8".contentEquals(((TextView) room.findViewById(R.id.playerNumTv)).getText())
                && wheel.getData() != null && wheel.getData().size() == 1 && player.user.userId.equals(wheel.getData().get(0).id)));

        // the seats above the wheel still take the guest's touch
        touch(seat(room, 7));
        // Touching seat 7 must seat the guest there while the wheel covers the room.
        assertTrue(runUntil(() -> sits(room, 7, guest)));

        // the owner joins and starts it: the guest's wheel spins, knocks the loser out and shows the winner, and the chat tells of the win
        SERVER.grant(owner.user.userId, 100, 0);
        // Both players get nicknames, so the winner's nick in the finish panel and the chat line
        // is one the test can match.
        as(owner, () -> UserApi.updateSelfInfo(null, "Olga", null, null, null, null, null));
        as(player, () -> UserApi.updateSelfInfo(null, "Pablo", null, null, null, null, null));
        as(owner, () -> ChatRoomApi.joinRoomWheel(roomId));
        as(owner, () -> ChatRoomApi.startRoomWheel(roomId));
        // The winner is the queue's userList entry whose totalBonus is 20, the amount the finish
        // panel and the chat are expected to show.
        String winner = null;
        for (JsonElement u : wheelInQueue(roomId).getAsJsonArray("userList")) {
            if (u.getAsJsonObject().get("totalBonus").getAsInt() == 20) winner = u.getAsJsonObject().get("nick").getAsString();
        }
        // A final copy of the winner, so the polling lambdas below can capture it.
        String won = winner;
        // The guest's division view must be running its spin animator, not just jumping to the
        // result.
        assertTrue("the guest's wheel spins", runUntil(() -> wheel.getAnimator() != null && wheel.getAnimator().isRunning()));
        assertTrue("and shows the winner", runUntil(() -> room.findViewById(R.id.finishLay).isShown()
                && won.contentEquals(((TextView) room.findViewById(R.id.finishNickTv)).getText())
                && "20".contentEquals(((TextView) room.findViewById(R.id.finishDiamondTv)).getText())));
        // The wheel panel must be hidden once the chat shows the win line with the winner's nick
        // and 20 gold.
        assertTrue("the chat reads the winner", runUntil(() -> !room.findViewById(R.id.wheelView).isShown()
                && shows(room.getWindow().getDecorView(), won + " won 20 gold on the lucky wheel")));
    }

    /** The wheel as the room's queue carries it to everyone in the room. */
    private static JsonObject wheelInQueue(String roomId) {
        // Asks the server for the room's queue and waits for the first response value.
        RespGetChatRoomQueueInfo queue = await(ChatRoomApi.getChatRoomQueueInfo(roomId)).values().get(0);
        for (Entry<String, String> entry : queue.getQueueDataList()) {
            // The first entry whose key contains "wheelObject" is parsed as the wheel. If no such
            // entry exists the method returns null, which the price test relies on.
            if (entry.key.contains("wheelObject")) return JsonParser.parseString(entry.value).getAsJsonObject();
        }
        return null;
    }

    /**
     * A depth-first, pre-order search that returns the first view of the type, the root itself
     * included. It returns null when nothing in the tree matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
