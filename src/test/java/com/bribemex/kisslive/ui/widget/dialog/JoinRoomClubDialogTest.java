/*
 * A second signed-in user visits a room that another user created, and opens its join-club dialog
 * through the room controller. The dialog must show the club's name, taken from the room name, and
 * close after its button is clicked. The backend then reports one club member, and the room info
 * shows the visitor as joined. shown() finds the dialog among the activity's fragments, so the
 * waits can poll for it opening and closing.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.fragment.RoomInfoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinRoomClubDialogTest {

    /**
     * Closes every room that OwnRoom opened, so the next test starts outside any room.
     */
    @After
    public void leaveTheRoom() {
        OwnRoom.closeAll();
    }

    @Test
    public void aVisitorSeesTheClubAndJoinsIt() {
        TestSession.signIn();
        String roomId = TestSession.await(AppApi.createChatRoom("", "Fan room", "")).values().get(0).chatRoomInfo.roomId;
        // Signing in again switches to a new user, so the visit and the join come from someone
        // other than the room's creator.
        TestSession.signIn();
        RoomActivity room = OwnRoom.visit(roomId);

        RoomDataCenter.getInstance().getController().showJoinClub();
        assertTrue(TestSession.idleUntil(() -> shown(room) != null));
        JoinRoomClubDialog dialog = shown(room);
        // The dialog's texts must include the room name followed by " club".
        assertTrue(OwnRoom.texts(dialog.requireView()).contains("Fan room club"));

        dialog.requireView().findViewById(R.id.button).performClick();

        assertTrue(TestSession.idleUntil(() -> shown(room) == null));
        // After the join the backend counts one club member.
        assertEquals("1", TestSession.await(ChatRoomApi.getRoomClubJoinInfo(roomId)).values().get(0).clubAmount);
        // the room info shows the fan as joined
        RoomDataCenter.getInstance().getController().showRoomInfoDialog();
        TextView join = InRoom.shown(room, RoomInfoFragment.class).requireView().findViewById(R.id.joinTv);
        assertTrue(TestSession.idleUntil(() -> room.getString(R.string.joined).contentEquals(join.getText())));
    }

    /**
     * Returns the first JoinRoomClubDialog that has a view, or null. A fragment without a view is
     * not counted, so a closed dialog reads as null.
     */
    private static JoinRoomClubDialog shown(RoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof JoinRoomClubDialog && f.getView() != null) return (JoinRoomClubDialog) f;
        }
        return null;
    }
}
