package com.bribemex.kisslive.room.redpacketv2.dialog;

import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.dialog;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.found;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.join;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.ownerRoom;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.runUntil;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.tap;
import static com.bribemex.kisslive.room.ui.activity.RoomActivityTest.signInWith;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.RedEnvelopesEntity;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Red envelopes: one sent from the room's send panel shows in the room's chat, and tapping it takes a share. */
@RunWith(RobolectricTestRunner.class)
public class VCRSendRedPacketDialogV2Test {

    static View find(View root, int id) {
        return found(root, v -> v.getId() == id);
    }

    @Test
    public void anEnvelopeIsSentAndAShareTaken() {
        String roomId = ownerRoom("Red room");
        signInWith(1000);
        // the main screen loads the client config, which holds the red envelope options
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> CommonInfoProvider.redEnvelopesInfo != null));
        main.pause().stop().destroy();
        RoomActivity room = join(roomId).get();

        RoomDataCenter.getInstance().getController().showSendRedPacketDialog();
        assertTrue(runUntil(() -> dialog(room, "VCRSendRedPacketDialogV2") != null));
        tap(dialog(room, "VCRSendRedPacketDialogV2").findViewById(R.id.sendBtn));
        View screen = room.getWindow().getDecorView();
        assertTrue(runUntil(() -> RoomDataCenter.getInstance().getRedEnvelopesList().size() == 1
                && find(screen, R.id.redPacketCoinsGoldLayout) != null));
        RedEnvelopesEntity envelope = RoomDataCenter.getInstance().getRedEnvelopesList().get(0);

        tap(find(screen, R.id.redPacketCoinsGoldLayout));
        assertTrue(runUntil(() -> dialog(room, "SingleRedPacketDialogV2") != null));
        tap(dialog(room, "SingleRedPacketDialogV2").findViewById(R.id.bodyLayout));
        assertTrue(runUntil(() -> envelope.result != null && envelope.result.diamond > 0));
    }
}
