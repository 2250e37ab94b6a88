package com.bribemex.kisslive.room.turn_off_sound_anim;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room look, effects: the owner turns gift animations off for the whole room from the room's more-menu, and on again. */
@RunWith(RobolectricTestRunner.class)
public class RoomTurnoffSoundAnimDialogTest {
    private static final int EFFECTS_TOOL = 23;

    @Test
    public void theOwnerTurnsGiftAnimationsOffAndOnAgainForTheRoom() {
        RoomActivity room = InRoom.openOwnRoom("Quiet room");
        String roomId = RoomDataCenter.getInstance().getRoomId();
        InRoom.tapTool(room, EFFECTS_TOOL);
        View dialog = shown(room, RoomTurnoffSoundAnimDialog.class).requireView();
        tap(dialog.findViewById(R.id.tabRoomConfig));
        CompoundButton gifts = dialog.findViewById(R.id.playGiftAnimationSwitch);
        assertTrue("the room's effects load, gift animations on", idleUntil(() -> gifts.isShown() && gifts.isChecked()));

        tap(gifts);
        assertTrue(idleUntil(() -> await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig.giftAnimationSwitch == 0));
        assertEquals("the room's other effects stay on", 1,
                await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig.mountAnimationSwitch);

        // opened again, the room tab hides its switches until the room's values come, then shows gifts off; a tap turns them on
        shown(room, RoomTurnoffSoundAnimDialog.class).dismissAllowingStateLoss();
        InRoom.tapTool(room, EFFECTS_TOOL);
        View again = shown(room, RoomTurnoffSoundAnimDialog.class).requireView();
        CompoundButton roomGifts = again.findViewById(R.id.playGiftAnimationSwitch);
        again.findViewById(R.id.tabRoomConfig).performClick();
        assertFalse(roomGifts.isShown());
        assertTrue(idleUntil(() -> roomGifts.isShown() && !roomGifts.isChecked()));
        tap(roomGifts);
        assertTrue(idleUntil(() -> await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig.giftAnimationSwitch == 1));
    }
}
