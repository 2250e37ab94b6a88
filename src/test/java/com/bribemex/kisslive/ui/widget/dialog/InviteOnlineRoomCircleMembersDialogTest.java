/*
 * Covers the owner's invitation to the room's online club members, opened from the more-menu tool.
 * A registered fan logs into the Tencent IM test server and joins the club. The fan's listener
 * collects every custom message whose JSON has type 111, and these count as the invitations. With
 * no gold, the send tap opens PayActivity for gold and no invitation arrives. After a grant of
 * 100, one invitation naming the room arrives and the owner's gold reads 90. A second test, with
 * no club members, checks that a refused send leaves the dialog open and its loading view hidden.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.PayActivity;
import com.tencent.imsdk.v2.TimServer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The owner invites the room's online club members from the more-menu: refused without the gold it costs, then sent. */
@RunWith(RobolectricTestRunner.class)
public class InviteOnlineRoomCircleMembersDialogTest {
    /**
     * The tool index passed to InRoom.tapTool that opens the invitation dialog.
     */
    private static final int INVITE_TOOL = 24;

    @Test
    public void theOwnerPaysGoldToInviteTheOnlineClubMembers() {
        RespLogin fan = TestSession.register(TestSession.newPhone());
        List<String> invitations = new ArrayList<>();
        TimServer.loginPeer(fan.user.userId, fan.user.tencentImUserSig).messageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // A message with no custom element becomes the empty string, so it can never count
                // as an invitation.
                String data = msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM
                        ? new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8) : "";
                if (data.contains("\"type\":111")) invitations.add(data);
            }
        });
        RoomActivity room = InRoom.openOwnRoom("Club room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        // The fan joins the owner's club under its own login, which makes one member online for
        // inviteButton's count of 1.
        TestSession.as(fan, () -> ChatRoomApi.joinClub(roomId, true, null));

        RoomActivityTest.tap(inviteButton(room)); // its guard against double taps runs on the wall clock
        // The refused send opens PayActivity with isGold true, and no invitation has reached the
        // fan.
        assertTrue(TestSession.awaitStart(PayActivity.class).getBooleanExtra("isGold", false));
        assertTrue(invitations.isEmpty());

        TestSession.SERVER.grant(InRoom.owner.user.userId, 100, 0);
        RoomActivityTest.tap(inviteButton(room));
        assertTrue(idleUntil(() -> invitations.size() == 1));
        assertTrue(invitations.get(0).contains(roomId));
        // One invitation at the button's price of 10 takes the owner's 100 down to 90.
        assertEquals("90", TestSession.await(UserApi.updateUserGold()).values().get(0).gold);
    }

    /** An invitation refused by the backend leaves the dialog open for another try, without its loading picture. */
    @Test
    public void aRefusedInvitationHidesTheLoadingPicture() {
        RoomActivity room = InRoom.openOwnRoom("Quiet club room");
        InRoom.tapTool(room, INVITE_TOOL);
        InviteOnlineRoomCircleMembersDialog invite = InRoom.shown(room, InviteOnlineRoomCircleMembersDialog.class);
        View loading = invite.requireView().findViewById(R.id.loadingView);
        // Waits for the first loading to end, so the later GONE check reflects the refused send.
        assertTrue(idleUntil(() -> loading.getVisibility() == View.GONE));
        RoomActivityTest.tap(invite.requireView().findViewById(R.id.sendBtn));
        assertTrue(idleUntil(() -> "no club member is online".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The dialog stays added after the refusal, so the owner can try again.
        assertTrue(invite.isAdded());
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Opens the invitation from the more-menu; its send button, once it shows the price for the one member online. */
    private static TextView inviteButton(RoomActivity room) {
        InRoom.tapTool(room, INVITE_TOOL);
        View dialog = InRoom.shown(room, InviteOnlineRoomCircleMembersDialog.class).requireView();
        TextView send = dialog.findViewById(R.id.sendBtn);
        // Waits until the send button's text contains the price, 10, before reading the member
        // count.
        assertTrue(idleUntil(() -> send.getText().toString().contains("10")));
        assertEquals("1", ((TextView) dialog.findViewById(R.id.onlineMemberCountTxt)).getText().toString());
        return send;
    }
}
