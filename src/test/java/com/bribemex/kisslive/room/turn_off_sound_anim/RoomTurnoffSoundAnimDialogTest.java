package com.bribemex.kisslive.room.turn_off_sound_anim;

import static com.bribemex.kisslive.TestSession.await;
import static com.bribemex.kisslive.TestSession.idleUntil;
import static com.bribemex.kisslive.room.ui.activity.InRoom.shown;
import static com.bribemex.kisslive.room.ui.activity.InRoom.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfig;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.ui.activity.InRoom;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room look, effects: the owner turns gift and car animations off for the whole room from the room's more-menu, and gifts on again. */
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

        // the tabs stand above the switches; each switch reads what it turns off: gift and car animations go off, the rest stay on
        assertTrue(dialog.findViewById(R.id.tabLayout).getBottom() <= dialog.findViewById(R.id.configLayout).getTop());
        CompoundButton cars = dialog.findViewById(R.id.playVehicleAnimationSwitch);
        assertEquals(List.of("Gift animations", "Car animations"), List.of(word(gifts), word(cars)));
        tap(gifts);
        tap(cars);
        assertTrue(idleUntil(() -> await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig.mountAnimationSwitch == 0));
        VCRTurnOffSoundAnimConfig c = await(ChatRoomApi.chatRoomGetEffectConfig(roomId)).values().get(0).effectConfig;
        assertEquals("just those two are off", List.of(0, 0, 1, 1, 1, 1, 1, 1, 1), List.of(c.giftAnimationSwitch, c.mountAnimationSwitch,
                c.avatarFrameAnimationSwitch, c.relationAnimationSwitch, c.floatingScreenAnimationSwitch, c.fullScreenGiftFallAnimationSwitch,
                c.rocketAnimationSwitch, c.giftSoundSwitch, c.mountSoundSwitch));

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

    private static String word(View view) {
        return String.valueOf(((TextView) ((ViewGroup) view.getParent()).getChildAt(0)).getText());
    }
}
