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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivityTest;
import com.bribemex.kisslive.ui.activity.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a gift in a room: the gift panel pays from the wallet and the room's host receives it; a gift beyond the wallet offers a recharge. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftDialogTest {

    @After
    public void leaveTheRoom() {
        new RoomActivityTest().leaveTheRoom();
    }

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

    @Test
    public void aGiftBeyondTheWalletOpensTheRecharge() {
        String roomId = ownerRoom("Gift room");
        signInWith(120);
        RoomActivity room = join(roomId).get();

        tap(room.findViewById(R.id.iv_send_gift));
        assertTrue(runUntil(() -> priced(room, "500") != null));
        tap(priced(room, "500"));
        tap(dialog(room, "RoomGiftDialog").findViewById(R.id.sendIv));

        Intent recharge = TestSession.awaitStart(PayActivity.class);
        assertTrue(recharge != null && !recharge.getBooleanExtra("isGold", true));
        assertEquals(120, UserAccountProvider.instance().getDiamond());
    }

    /** The gift panel's row that shows this price, once the panel lists its gifts. */
    private static View priced(RoomActivity room, String price) {
        View panel = dialog(room, "RoomGiftDialog");
        RecyclerView list = panel == null ? null : firstList(panel);
        if (list == null) return null;
        for (View row : rows(list)) if (price.contentEquals(((TextView) row.findViewById(R.id.giftPriceTv)).getText())) return row;
        return null;
    }
}
