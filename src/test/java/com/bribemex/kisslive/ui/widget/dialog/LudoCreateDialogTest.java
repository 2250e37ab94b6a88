package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ludo from the room's game menu: the owner picks the number of players and creates the game. */
@RunWith(RobolectricTestRunner.class)
public class LudoCreateDialogTest {
    @Test
    public void theOwnerCreatesAThreePlayerLudoGame() {
        RoomActivity room = InRoom.openOwnRoom("Ludo room");
        RoomDataCenter.getInstance().setLudoToken(null);
        InRoom.tapGame(room, "ludo");
        LudoCreateDialog create = shown(room, LudoCreateDialog.class);
        View admin = create.requireView().findViewById(R.id.adminLay);
        assertTrue("the owner's Ludo setting loads", TestSession.idleUntil(() -> admin.getVisibility() == View.VISIBLE));

        create.requireView().findViewById(R.id.but1).performClick();
        create.requireView().findViewById(R.id.button).performClick();
        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getLudoToken() != null));
        assertTrue("the create dialog closes", TestSession.idleUntil(() -> !create.isAdded()));
    }
}
