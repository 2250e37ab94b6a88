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
import com.bribemex.kisslive.ui.fragment.RoomDominoStartFragment;
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFreeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A seat mini-game from the room's game menu: the owner chooses Domino's player count on its Paid page, then starts a free two-player table in the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateSudGameDialogTest {
    @Test
    public void theOwnerStartsAFreeDominoTable() {
        RoomActivity room = InRoom.openOwnRoom("Domino room");
        RoomDataCenter.getInstance().setSudGameData(null);
        InRoom.tapGame(room, "domino");
        RoomCreateSudGameDialog create = shown(room, RoomCreateSudGameDialog.class);
        // the Paid page's Chosen mark moves to the player count touched
        tap(create.requireView().findViewById(R.id.payTab));
        View paid = shown(room, RoomDominoStartFragment.class).requireView(), paidFour = paid.findViewById(R.id.domino_start_person_four_layout);
        assertTrue(TestSession.idleUntil(paidFour::hasOnClickListeners));
        tap(paidFour);
        assertTrue("Chosen marks 4 players", paid.findViewById(R.id.domino_start_person_four_pick).isShown() && !paid.findViewById(R.id.domino_start_person_two_pick).isShown());
        tap(paid.findViewById(R.id.domino_start_person_two_layout));
        assertTrue("Chosen moves to 2 players", paid.findViewById(R.id.domino_start_person_two_pick).isShown() && !paid.findViewById(R.id.domino_start_person_four_pick).isShown());
        tap(create.requireView().findViewById(R.id.freeTab));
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
