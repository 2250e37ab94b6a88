/*
 * Drives the owner's room through putting a guest out and letting them back in, and checks each
 * step against the server's join answer. The owner opens a room, a guest signs in and enters, and
 * the guest's profile card opens on the owner's screen. Its kick-out control is tapped and the
 * first row of the filter dialog is picked. The test then opens the kick-out list, waits for the
 * guest's row, and checks that a join as the guest fails. Deleting that row empties the list, and
 * the join then succeeds. entersAs acts as the guest for each join and switches back to the owner
 * afterwards, so later taps run as the owner.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.RoomApi;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.room.model.RoomKickoutUser;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner puts a guest out of the room for a day from the guest's user card; the guest stays out until the owner lets them back in from the kick-out list. */
@RunWith(RobolectricTestRunner.class)
public class RoomKickoutListDialogTest {
    /**
     * Passed to InRoom.tapTool; the test then expects a RoomKickoutListDialog to be shown.
     */
    private static final int KICK_OUT_LIST_TOOL = 12;

    @Test
    public void theOwnerPutsAGuestOutFromTheUserCard() {
        RoomActivity room = InRoom.openOwnRoom("Strict room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        RespLogin guest = InRoom.guestEnters(roomId);
        // The next line expects a ProfileSVipDialog for the guest to be showing once this request
        // is made.
        RoomDataCenter.getInstance().getController().getUserInfo(guest.user.userId);
        tap(shown(room, ProfileSVipDialog.class).requireView().findViewById(R.id.controlKickOut));
        tapRow(shown(room, CommonFilterDialog.class).requireView().findViewById(R.id.recyclerView), 0);

        InRoom.tapTool(room, KICK_OUT_LIST_TOOL);
        RecyclerView list = shown(room, RoomKickoutListDialog.class).requireView().findViewById(R.id.recycler);
        // The adapter can be null or empty until the list loads, so the check is polled with
        // idleUntil; each item is cast to RoomKickoutUser and matched on user id.
        assertTrue("the guest is on the kick-out list", idleUntil(() -> list.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream()
                .anyMatch(u -> guest.user.userId.equals(((RoomKickoutUser) u).getUserId()))));
        // An error count of 1 means the join ended in an error rather than a room.
        assertEquals("a guest put out can not come back", 1, entersAs(guest, roomId).errorCount());

        // Without a layout pass, findViewHolderForAdapterPosition(0) can return null.
        InRoom.layOut(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteTv_new));
        // An empty list confirms that row 0 was the guest's only entry.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0));
        assertEquals("once let back in, the guest enters", 0, entersAs(guest, roomId).errorCount());
    }

    /**
     * Returns the finished observer, so callers read errorCount: 1 when the join was refused, 0
     * when it was let in.
     */
    private static TestObserver<RespChatRoom> entersAs(RespLogin guest, String roomId) {
        InRoom.actAs(guest);
        TestObserver<RespChatRoom> entered = TestSession.await(RoomApi.INSTANCE.joinChatRoom(roomId, ""));
        InRoom.actAs(InRoom.owner);
        return entered;
    }
}
