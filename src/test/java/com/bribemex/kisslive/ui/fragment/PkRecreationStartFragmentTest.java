package com.bribemex.kisslive.ui.fragment;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.PkApi;
import com.bribemex.kisslive.net.bean.resp.ConnectMicrophone;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespPkInviteList;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.widget.dialog.RoomPKPickModeDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room-vs-room PK from the room's game menu: the owner finds another room by its id and invites it to a recreation PK. */
@RunWith(RobolectricTestRunner.class)
public class PkRecreationStartFragmentTest {
    @Test
    public void theOwnerInvitesAnotherRoomToARecreationPk() {
        PkRooms rooms = new PkRooms("Rival room", "PK room");
        RespChatRoom rivalRoom = rooms.other;
        RespLogin rival = rooms.otherOwner;
        RoomActivity room = rooms.room;
        InRoom.tapGame(room, "roomPk");
        tap(shown(room, RoomPKPickModeDialog.class).requireView().findViewById(R.id.r2rModeImg));
        tapRow(shown(room, StartPkR2RFragment.class).requireView().findViewById(R.id.pkR2RStartModeRv), 1);

        View start = shown(room, PkRecreationStartFragment.class).requireView();
        ((EditText) start.findViewById(R.id.searchRoomEd)).setText(rivalRoom.chatRoomInfo.identityId);
        tap(start.findViewById(R.id.searchRoomBtn));
        TextView picked = start.findViewById(R.id.roomName);
        assertTrue("the rival room is found", idleUntil(() -> picked.getText().toString().contains("Rival room")));
        tap(start.findViewById(R.id.recreationPKStart));
        shown(room, PkMatchingFragment.class);

        // The rival room's owner takes the invitation on their phone (their session; this phone's IM stays with this owner).
        String from = RoomDataCenter.getInstance().getRoomId();
        PkRooms.useSession(rival);
        RespPkInviteList invites = await(PkApi.INSTANCE.getInviteList(rivalRoom.chatRoomInfo.roomId)).values().get(0).getContent();
        assertEquals(1, invites.getRecreation().size());
        ConnectMicrophone invite = invites.getRecreation().get(0);
        assertEquals(from, invite.getRoomId());
        await(PkApi.INSTANCE.acceptInvite(invite.getInviteId(), from, rivalRoom.chatRoomInfo.roomId, invite.getUserId(), rival.user.userId));
        PkRooms.useSession(rooms.owner);

        // the room's countdown to the PK comes half a second after the signal
        assertTrue("the PK shows in the inviting room", idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return room.findViewById(R.id.bTeamHead) != null;
        }));
        assertEquals(rival.user.userId, RoomDataCenter.getInstance().getPkState().groupB.get(0).userId);
    }
}
