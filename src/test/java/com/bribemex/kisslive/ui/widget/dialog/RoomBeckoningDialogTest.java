package com.bribemex.kisslive.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.room.OwnRoom;
import com.bribemex.kisslive.room.data.RoomDataCenter;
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
    public void theOwnerSwitchesTheBoardOnAndOpensItsManager() {
        OwnRoom room = OwnRoom.open("Crush room");
        RoomDataCenter.getInstance().getController().showBeckoning();
        RoomBeckoningDialog dialog = TestSession.idleUntil(() -> find(room, RoomBeckoningDialog.class) != null)
                ? find(room, RoomBeckoningDialog.class) : null;
        assertNotNull(dialog);
        View manage = dialog.requireView().findViewById(R.id.managerEditTv);
        // the board starts switched off, and managing it waits until it is on
        assertTrue(TestSession.idleUntil(() -> !manage.isEnabled()));

        ((SwitchButton) dialog.requireView().findViewById(R.id.switchButton)).performClick();

        assertTrue(TestSession.idleUntil(() -> "1".equals(
                TestSession.await(ChatRoomApi.getBeckoningInfo(room.roomId())).values().get(0).chatRoomBeckoningStatus)));
        assertTrue(manage.isEnabled());
        manage.performClick();
        assertTrue(TestSession.idleUntil(() -> find(room, RoomBeckoningManagerDialog.class) != null));
        assertEquals(null, find(room, RoomBeckoningDialog.class));
    }

    private static <T extends Fragment> T find(OwnRoom room, Class<T> type) {
        for (Fragment f : room.screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
