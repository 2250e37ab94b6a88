package com.bribemex.kisslive.ui.widget.dialog;

import static com.bribemex.kisslive.TestSession.SERVER;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.rows;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.signInWith;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a gift in a room: the gift panel pays from the wallet and the room's host receives it. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftDialogTest {

    static RecyclerView firstList(View root) {
        return (RecyclerView) found(root, v -> v instanceof RecyclerView && v.getId() == R.id.recyclerView);
    }

    @Test
    public void aGiftToTheHostIsPaidAndCounted() {
        String roomId = ownerRoom("Gift room");
        signInWith(100);
        RoomActivity room = join(roomId).get();

        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> dialog(room, "RoomGiftDialog") != null && firstList(dialog(room, "RoomGiftDialog")) != null
                && !rows(firstList(dialog(room, "RoomGiftDialog"))).isEmpty()));
        View panel = dialog(room, "RoomGiftDialog");
        tap(rows(firstList(panel)).get(0));
        tap(panel.findViewById(R.id.sendIv));

        assertTrue(runUntil(() -> UserAccountProvider.instance().getDiamond() == 99));
        assertTrue(runUntil(() -> "1".equals(SERVER.roomQueue(roomId).get("totalCostMoney"))));
    }
}
