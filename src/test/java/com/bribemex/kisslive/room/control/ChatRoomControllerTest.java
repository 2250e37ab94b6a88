/*
 * A freshly signed-in guest joins a room created by InRoom's owner, and the owner then grants and
 * revokes the guest's admin role through ChatRoomApi. After each change the test runs until both
 * RoomDataCenter's admin flag and the matching toast agree. The guest's open room screen must
 * therefore pick up each change without being reopened.
 */
package com.bribemex.kisslive.room.control;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Room messages: a guest in the room hears at once that the owner made them admin, and that the owner took it back. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomControllerTest {

    @Test
    public void aGuestMadeAdminGetsTheRoleWhileInTheRoomAndLosesItAgain() {
        String roomId = InRoom.createRoom("Admin room").chatRoomInfo.roomId;
        RespLogin owner = InRoom.owner, guest = TestSession.signIn();
        RoomActivity room = join(roomId).get();
        // The guest starts without the admin role, so the later true is a real change.
        assertFalse(RoomDataCenter.getInstance().isRoomAdmin());

        ownerSetsAdmin(owner, guest, roomId, true);
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().isRoomAdmin()
                && ShadowToast.showedToast(room.getString(R.string.room_be_admin))));

        ownerSetsAdmin(owner, guest, roomId, false);
        assertTrue(runUntil(() -> !RoomDataCenter.getInstance().isRoomAdmin()
                && ShadowToast.showedToast(room.getString(R.string.room_not_admin))));
    }

    /** The owner's phone changes the guest's role (the guest's own session stays on this phone). */
    private static void ownerSetsAdmin(RespLogin owner, RespLogin guest, String roomId, boolean admin) {
        // NetInfoProvider holds a single user id and token, so the request is made as the owner by
        // swapping the owner's in before the call.
        NetInfoProvider.setUserId(owner.user.userId);
        NetInfoProvider.setHttpToken(owner.tk);
        TestObserver<Object> done = ChatRoomApi.updateAdmin(roomId, guest.user.userId, admin).test();
        // Waits for the call to complete before switching the identity back.
        assertTrue(runUntil(() -> done.completions() > 0));
        // Restoring the guest's id and token makes later calls act as the guest, whose room screen
        // is the one checked.
        NetInfoProvider.setUserId(guest.user.userId);
        NetInfoProvider.setHttpToken(guest.tk);
    }
}
