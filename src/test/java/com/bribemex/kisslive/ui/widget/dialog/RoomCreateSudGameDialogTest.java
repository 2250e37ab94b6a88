package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFreeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A seat mini-game from the room's game menu: the owner starts a free two-player Domino table in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateSudGameDialogTest {
    @Test
    public void theOwnerStartsAFreeDominoTable() {
        RoomActivity room = InRoom.openOwnRoom("Domino room");
        RoomDataCenter.getInstance().setSudGameData(null);
        InRoom.tapGame(room, "domino");
        RoomCreateSudGameDialog create = shown(room, RoomCreateSudGameDialog.class);
        RoomLudoStartFreeFragment free = shown(room, RoomLudoStartFreeFragment.class);
        // the Chosen mark shows on the player count touched
        View two = free.requireView().findViewById(R.id.ludoStartPersonTwoPickFree), four = free.requireView().findViewById(R.id.ludoStartPersonFourPickFree);
        tap(free.requireView().findViewById(R.id.ludoStartPersonFourLayoutFree));
        assertTrue("Chosen marks 4 players", four.isShown() && !two.isShown());
        tap(free.requireView().findViewById(R.id.ludoStartPersonTwoLayoutFree));
        assertTrue("Chosen moves to 2 players", two.isShown() && !four.isShown());
        tap(free.requireView().findViewById(R.id.ludoCreateFree));

        assertTrue(TestSession.idleUntil(() -> RoomDataCenter.getInstance().getSudGameData() != null));
        assertEquals("domino", RoomDataCenter.getInstance().getSudGameData().gameTableType);
        assertTrue("the create dialog closes", TestSession.idleUntil(() -> !create.isAdded()));
    }
}
