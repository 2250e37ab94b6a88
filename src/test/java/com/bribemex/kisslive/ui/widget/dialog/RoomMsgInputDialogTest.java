package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.net.apis.MedalApi;
import com.bribemex.kisslive.net.HttpUrlProvider;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity;
import com.bribemex.kisslive.ui.activity.MedalActivityTest;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.TimSession;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Room chat: a line typed in the input goes to the room's chat and shows on the screen, as does a line from another member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class RoomMsgInputDialogTest {

    /** Leaves the room and closes the room screens the test opened, so the next test's room hears no earlier screen. */
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    /**
     * A line typed in the input reaches the room and shows, with the medal its sender wears by her name, in her room and
     * in another member's room; a member who wears none shows none by his line.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatGoesToTheRoomAndShows() {
        String roomId = ownerRoom("Chat room");
        String ownerId = SERVER.roomMembers(roomId).get(0);
        TimSession owner = TimServer.loginPeer(ownerId, SERVER.imUserSig(ownerId));
        List<V2TIMMessage> heard = new CopyOnWriteArrayList<>();
        owner.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getTextElem() != null) heard.add(msg);
            }
        });
        owner.manager().joinGroup(roomId, "", null);
        RespLogin her = TestSession.signIn();
        // posting earned her Talker, which she wears (the server tells her app)
        assertTrue(runUntil(() -> her.user.userId.equals(V2TIMManager.getInstance().getLoginUser())));
        Screens.postMoment("hello");
        TestSession.await(MedalApi.INSTANCE.medalWear("m3", 1)).assertNoErrors();
        RoomActivity room = join(roomId).get();

        touch(room.findViewById(R.id.iv_send_text));
        assertTrue(runUntil(() -> dialog(room, "RoomMsgInputDialog") != null));
        View input = dialog(room, "RoomMsgInputDialog");
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("hello room");
        tap(input.findViewById(R.id.sendIv));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> heard.stream().anyMatch(m -> "hello room".equals(m.getTextElem().getText())) && shows(screen, "hello room")));
        assertTrue("her line shows her medal by her name", runUntil(() -> wearsOneMedal(wholeRow(room, "hello room"))));

        owner.messageManager().sendMessage(owner.messageManager().createTextMessage("welcome in"), null, roomId, 0, false, null, null);
        assertTrue(runUntil(() -> shows(screen, "welcome in")));

        // another member, who wears no medal, in the room on this phone: her line, as her phone sent it (the owner's
        // client heard it), shows her medal by her name; his own line shows none
        V2TIMMessage hers = heard.stream().filter(m -> "hello room".equals(m.getTextElem().getText())).findFirst().get();
        leaveTheRoom();
        TestSession.signIn();
        RoomActivity other = join(roomId).get();
        TimServer.sendMessage(her.user.userId, null, roomId, hers);
        assertTrue("her line shows her medal in his room", runUntil(() -> wearsOneMedal(wholeRow(other, "hello room"))));
        touch(other.findViewById(R.id.iv_send_text));
        assertTrue(runUntil(() -> dialog(other, "RoomMsgInputDialog") != null));
        View his = dialog(other, "RoomMsgInputDialog");
        ((EditText) his.findViewById(R.id.editTextMessage)).setText("hi all");
        tap(his.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> heard.stream().anyMatch(m -> "hi all".equals(m.getTextElem().getText())) && wholeRow(other, "hi all") != null));
        assertNull("his line shows no medal", found(wholeRow(other, "hi all"), v -> v.getId() == R.id.ownerLv));
    }

    /** Whether the chat row shows one medal by its sender's name, whole, with its picture. */
    private static boolean wearsOneMedal(View row) {
        RecyclerView medals = row == null ? null : row.findViewById(R.id.ownerLv);
        return medals != null && MedalActivityTest.showsMedals(medals, 1);
    }

    /** The row of the room's chat that shows this line whole, above the quick reply bar, or null. */
    private static View wholeRow(RoomActivity room, String line) {
        RecyclerView chat = room.findViewById(R.id.rv_chat_room_msg);
        int[] list = new int[2], row = new int[2], bar = new int[2];
        chat.getLocationInWindow(list);
        room.findViewById(R.id.quickReplyView).getLocationInWindow(bar);
        int bottom = Math.min(list[1] + chat.getHeight(), bar[1]);
        for (int i = 0; i < chat.getChildCount(); i++) {
            View child = chat.getChildAt(i);
            child.getLocationInWindow(row);
            if (shows(child, line) && row[1] >= list[1] && row[1] + child.getHeight() <= bottom) return child;
        }
        return null;
    }

    /** The room owner's own IM client, in the room's chat. */
    private static TimSession ownerInChat(String roomId) {
        String ownerId = SERVER.roomMembers(roomId).get(0);
        TimSession owner = TimServer.loginPeer(ownerId, SERVER.imUserSig(ownerId));
        owner.manager().joinGroup(roomId, "", null);
        return owner;
    }

    /** The owner's line reaches the room's chat and shows there whole, as it comes. */
    private static boolean ownerSays(TimSession owner, String roomId, RoomActivity room, String line) {
        owner.messageManager().sendMessage(owner.messageManager().createTextMessage(line), null, roomId, 0, false, null, null);
        return runUntil(() -> wholeRow(room, line) != null);
    }

    @Test
    public void eachNewLineShowsWholeAsItComesAndNewMessagesTakesAReaderOfOlderLinesToIt() {
        String roomId = ownerRoom("Busy chat room");
        TimSession owner = ownerInChat(roomId);
        TestSession.signIn();
        RoomActivity room = join(roomId).get();

        // more lines than the chat holds: each shows whole as it comes
        for (int i = 1; i <= 9; i++) assertTrue("line " + i, ownerSays(owner, roomId, room, "Page " + i + " of the owner's notes"));
        View newMessages = room.findViewById(R.id.tv_new_msg);
        assertFalse(newMessages.isShown());

        // a drag down to older lines keeps the list there when a line comes, and shows New messages
        RecyclerView chat = room.findViewById(R.id.rv_chat_room_msg);
        Screens.drag(chat, 120);
        assertTrue(runUntil(() -> chat.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && wholeRow(room, "Page 9 of the owner's notes") == null));
        owner.messageManager().sendMessage(owner.messageManager().createTextMessage("Page 10 of the owner's notes"), null, roomId, 0, false, null, null);
        assertTrue(runUntil(newMessages::isShown));
        assertNull(wholeRow(room, "Page 10 of the owner's notes"));

        // a touch on it shows the newest line, and the next line comes into view by itself
        touch(newMessages);
        assertTrue(runUntil(() -> !newMessages.isShown() && wholeRow(room, "Page 10 of the owner's notes") != null));
        assertTrue(ownerSays(owner, roomId, room, "Page 11 of the owner's notes"));
        assertFalse(newMessages.isShown());
    }

    /** A touch on a line that links to the app's site opens that link, though a link to another site comes first. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLineOpensItsLinkToTheAppsSite() {
        String roomId = ownerRoom("Link room");
        TimSession owner = ownerInChat(roomId);
        TestSession.signIn();
        RoomActivity room = join(roomId).get();
        String line = "win at http://prizes.example/win or read http://" + HttpUrlProvider.FIRST_DOMAIN + "/help";
        assertTrue(ownerSays(owner, roomId, room, line));
        touch(wholeRow(room, line).findViewById(R.id.messageLay));
        Intent page = TestSession.awaitStart(HtmlWebViewX5Activity.class);
        assertEquals("http://" + HttpUrlProvider.FIRST_DOMAIN + "/help", page == null ? null : page.getStringExtra("HTML_URL"));
    }

    /** A chat row that showed a line with a link, shown again for a line without one (as the list reuses rows), opens no page. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReusedRowOpensNoLinkOfItsEarlierLine() {
        String roomId = ownerRoom("Plain room");
        TimSession owner = ownerInChat(roomId);
        TestSession.signIn();
        RoomActivity room = join(roomId).get();
        String link = "read http://" + HttpUrlProvider.FIRST_DOMAIN + "/help";
        assertTrue(ownerSays(owner, roomId, room, link));
        assertTrue(ownerSays(owner, roomId, room, "no link here"));
        RecyclerView chat = room.findViewById(R.id.rv_chat_room_msg);
        View row = wholeRow(room, link);
        chat.getAdapter().bindViewHolder(chat.getChildViewHolder(row), chat.getChildAdapterPosition(wholeRow(room, "no link here")));
        row.findViewById(R.id.messageLay).performClick(); // at once, before the list lays its rows out again
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(HtmlWebViewX5Activity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void theRoomsQuickRepliesShowOnEntryAndATouchSendsOne() {
        String roomId = ownerRoom("Quick reply room");
        List<String> heard = new CopyOnWriteArrayList<>();
        TimSession owner = TimServer.loginPeer(SERVER.roomMembers(roomId).get(0), SERVER.imUserSig(SERVER.roomMembers(roomId).get(0)));
        owner.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getTextElem() != null) heard.add(msg.getTextElem().getText());
            }
        });
        owner.manager().joinGroup(roomId, "", null);
        TestSession.signIn();
        RoomActivity room = join(roomId).get();

        // the bar shows the room's replies (from the entered room's info) above the action bar
        View bar = room.findViewById(R.id.quickReplyView);
        RecyclerView replies = bar.findViewById(R.id.recycler);
        assertTrue(runUntil(() -> bar.isShown() && replies.getChildCount() > 0));
        TextView reply = replies.getChildAt(0).findViewById(R.id.tv);
        String text = reply.getText().toString();
        assertTrue(text, List.of("Hi", "Welcome").contains(text));

        // a touch on a reply sends it to the room's chat
        touch(replies.getChildAt(0));
        assertTrue(runUntil(() -> heard.contains(text)));
    }

    /** This user's own IM client, in the room's chat; collects the custom messages it gets (the room's and its own). */
    public static List<String> hears(String userId, String roomId) {
        TimSession owner = TimServer.loginPeer(userId, SERVER.imUserSig(userId));
        List<String> heard = new CopyOnWriteArrayList<>();
        owner.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getCustomElem() != null) heard.add(new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8));
            }
        });
        owner.manager().joinGroup(roomId, "", null);
        return heard;
    }

    @Test
    public void aHornIsBoughtAndItsLineHeard() {
        String roomId = ownerRoom("Horn room");
        List<String> heard = hears(SERVER.roomMembers(roomId).get(0), roomId);
        RespLogin me = TestSession.signIn();
        SERVER.grant(me.user.userId, 250, 0);
        RoomActivity room = join(roomId).get();
        touch(room.findViewById(R.id.iv_send_text));
        assertTrue(runUntil(() -> dialog(room, "RoomMsgInputDialog") != null));
        View input = dialog(room, "RoomMsgInputDialog");
        // the horn, touched where it shows, turns on, and looks so
        ImageView horn = input.findViewById(R.id.hornIv);
        Drawable off = horn.getDrawable().getCurrent();
        touch(horn);
        assertTrue(runUntil(horn::isSelected));
        assertNotSame("the horn on looks unlike the horn off", off, horn.getDrawable().getCurrent());
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("party at nine");

        // no horn yet: the send asks to buy a pack first
        tap(input.findViewById(R.id.sendIv));
        assertTrue(runUntil(() -> dialog(room, "HornBuyDialog") != null));
        assertTrue(shows(dialog(room, "HornBuyDialog"), "Buy 5 horn(s) for 250 gold?"));
        tap(dialog(room, "HornBuyDialog").findViewById(R.id.confirmTv));
        assertTrue(runUntil(() -> "5".contentEquals(((TextView) input.findViewById(R.id.hornTv)).getText())));

        tap(input.findViewById(R.id.sendIv));
        String line = Base64.getEncoder().encodeToString("party at nine".getBytes(StandardCharsets.UTF_8));
        assertTrue(runUntil(() -> heard.stream().anyMatch(m -> m.contains("\"msgType\":\"154\"") && m.contains(line))
                && shows(room.getWindow().getDecorView(), "party at nine")
                && "4".contentEquals(((TextView) input.findViewById(R.id.hornTv)).getText())));
    }

    /** With the horn on, a line sent by a keyboard's Enter key goes out once: the room hears it once and one horn is spent. */
    @Test
    public void aHornLineSentWithTheEnterKeyGoesOnce() {
        String roomId = ownerRoom("Enter key room");
        List<String> heard = hears(SERVER.roomMembers(roomId).get(0), roomId);
        RespLogin me = TestSession.signIn();
        SERVER.grant(me.user.userId, 250, 0);
        RoomActivity room = join(roomId).get();
        touch(room.findViewById(R.id.iv_send_text));
        assertTrue(runUntil(() -> dialog(room, "RoomMsgInputDialog") != null));
        View input = dialog(room, "RoomMsgInputDialog");
        TextView horns = input.findViewById(R.id.hornTv);
        TestSession.await(RoomApi.INSTANCE.buyHorn(250, 5)).assertNoErrors();
        assertTrue(runUntil(() -> "5".contentEquals(horns.getText())));
        touch(input.findViewById(R.id.hornIv));
        assertTrue(runUntil(() -> input.findViewById(R.id.hornIv).isSelected()));
        EditText field = input.findViewById(R.id.editTextMessage);
        field.setText("see you at the fountain");

        try {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            String line = Base64.getEncoder().encodeToString("see you at the fountain".getBytes(StandardCharsets.UTF_8));
            assertTrue(runUntil(() -> heard.stream().anyMatch(m -> m.contains("\"msgType\":\"154\"") && m.contains(line)) && field.length() == 0));
            long settled = System.currentTimeMillis() + 2000;
            runUntil(() -> System.currentTimeMillis() > settled);
            assertEquals("the room hears the line once", 1, heard.stream().filter(m -> m.contains("\"msgType\":\"154\"") && m.contains(line)).count());
            assertEquals("one horn is spent", "4", horns.getText().toString());
        } finally {
            // the app keeps its horn count for the next user signed in on this phone, who has none
            CommonInfoProvider.loudspeakerNum = 0;
        }
    }
}
