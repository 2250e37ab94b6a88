package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.touch;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.TimSession;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Room chat: a line typed in the input goes to the room's chat and shows on the screen, as does a line from another member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class RoomMsgInputDialogTest {

    /** Leaves the room and closes the room screens the test opened, so the next test's room hears no earlier screen. */
    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

    @Test
    public void chatGoesToTheRoomAndShows() {
        String roomId = ownerRoom("Chat room");
        String ownerId = SERVER.roomMembers(roomId).get(0);
        TimSession owner = TimServer.loginPeer(ownerId, SERVER.imUserSig(ownerId));
        List<String> heard = new CopyOnWriteArrayList<>();
        owner.messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (msg.getTextElem() != null) heard.add(msg.getTextElem().getText());
            }
        });
        owner.manager().joinGroup(roomId, "", null);
        TestSession.signIn();
        RoomActivity room = join(roomId).get();

        touch(room.findViewById(R.id.iv_send_text));
        assertTrue(runUntil(() -> dialog(room, "RoomMsgInputDialog") != null));
        View input = dialog(room, "RoomMsgInputDialog");
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("hello room");
        tap(input.findViewById(R.id.sendIv));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> heard.contains("hello room") && shows(screen, "hello room")));

        owner.messageManager().sendMessage(owner.messageManager().createTextMessage("welcome in"), null, roomId, 0, false, null, null);
        assertTrue(runUntil(() -> shows(screen, "welcome in")));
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
}
