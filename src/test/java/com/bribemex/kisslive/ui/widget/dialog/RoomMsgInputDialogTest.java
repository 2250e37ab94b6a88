package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.shows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.TimSession;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room chat: a line typed in the input goes to the room's chat and shows on the screen, as does a line from another member. */
@RunWith(RobolectricTestRunner.class)
public class RoomMsgInputDialogTest {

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

        tap(found(room.getWindow().getDecorView(), v -> v.getId() == R.id.iv_send_text || v.getId() == R.id.iv_send_text_normal));
        assertTrue(runUntil(() -> dialog(room, "RoomMsgInputDialog") != null));
        View input = dialog(room, "RoomMsgInputDialog");
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("hello room");
        tap(input.findViewById(R.id.sendIv));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> heard.contains("hello room") && shows(screen, "hello room")));

        owner.messageManager().sendMessage(owner.messageManager().createTextMessage("welcome in"), null, roomId, 0, false, null, null);
        assertTrue(runUntil(() -> shows(screen, "welcome in")));
    }
}
