/*
 * Tests the beckoning board dialog in an owner's room under Robolectric. A fan is registered and
 * given a grant, and the room is opened. The controller's showBeckoning brings up the dialog, and
 * switching it on is checked both on the backend and on the manage button. A gift from the fan to
 * the owner on seat 2 must then show on that seat's beckoning label, and manage must replace the
 * dialog with the manager dialog. The @After method closes every OwnRoom so that no room carries
 * over into the next test.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.widget.RoomSeatView;
import com.bribemex.kisslive.room.ui.widget.RoomThemeSeatViewTest;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomBeckoningDialogTest {

    @After
    public void leaveTheRoom() {
        OwnRoom.closeAll();
    }

    @Test
    public void theOwnerSwitchesTheBoardOnAndTheSeatsShowTheirGifts() {
        RespLogin fan = TestSession.register(TestSession.newPhone());
        TestSession.SERVER.grant(fan.user.userId, 0, 230);
        OwnRoom room = OwnRoom.open("Crush room");
        RoomDataCenter.getInstance().getController().showBeckoning();
        // idleUntil only returns whether the dialog appeared, so find is called again for the
        // instance. A timeout yields null, which the assertNotNull on the next line catches.
        RoomBeckoningDialog dialog = TestSession.idleUntil(() -> find(room, RoomBeckoningDialog.class) != null)
                ? find(room, RoomBeckoningDialog.class) : null;
        assertNotNull(dialog);
        View manage = dialog.requireView().findViewById(R.id.managerEditTv);
        // the board starts switched off, and managing it waits until it is on
        assertTrue(TestSession.idleUntil(() -> !manage.isEnabled()));

        ((SwitchButton) dialog.requireView().findViewById(R.id.switchButton)).performClick();

        // The wait lasts until the backend's chatRoomBeckoningStatus reads "1"; only then is
        // manage checked as enabled.
        assertTrue(TestSession.idleUntil(() -> "1".equals(
                TestSession.await(ChatRoomApi.getBeckoningInfo(room.roomId())).values().get(0).chatRoomBeckoningStatus)));
        assertTrue(manage.isEnabled());

        // the owner on seat 2 gets 23 Hearts (230 diamonds): the seat shows its value on the board, whose leading
        // seat's mark runs an endless animation (frames then come as the looper's clock moves: runUntil)
        TestSession.await(ChatRoomApi.applySeat(room.roomId(), 2, "", ""));
        assertTrue(runUntil(() -> RoomThemeSeatViewTest.sits(room.screen, 2, room.owner.user.userId)));
        TestSession.as(fan, () -> ChatRoomApi.sendGifts(room.roomId(), "2", room.owner.user.userId, 23, 1));
        // The failure message carries the board list and what the label shows, to tell a missing
        // server update from a label that was never drawn.
        assertTrue("board " + RoomDataCenter.getInstance().getBeckoningList() + ", seat 2 shows " + beckoning(room),
                runUntil(() -> "230".equals(String.valueOf(beckoning(room)))));

        manage.performClick();
        assertTrue(TestSession.idleUntil(() -> find(room, RoomBeckoningManagerDialog.class) != null));
        // Opening the manager dialog must leave no RoomBeckoningDialog that still has a view.
        assertEquals(null, find(room, RoomBeckoningDialog.class));
    }

    /** What seat 2's beckoning label shows, or null while it is hidden. */
    private static CharSequence beckoning(OwnRoom room) {
        RoomSeatView seat = RoomThemeSeatViewTest.seat(room.screen, 2);
        View label = seat == null ? null : seat.findViewById(R.id.beckoningTv);
        // Returns null when the seat is missing, has no label, or the label is not VISIBLE.
        // String.valueOf then turns that null into "null", which never equals "230".
        return label == null || label.getVisibility() != View.VISIBLE ? null : ((TextView) label.findViewById(R.id.tv)).getText();
    }

    /**
     * Returns the first fragment of the type that still has a view, so a fragment that lost its
     * view counts as closed.
     */
    private static <T extends Fragment> T find(OwnRoom room, Class<T> type) {
        for (Fragment f : room.screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
