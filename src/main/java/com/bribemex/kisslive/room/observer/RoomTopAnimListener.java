/*
 * Callback contract for a room's top animation layer: barrage messages, gifts, streamers, red
 * envelope rain, entrance and theme effects, gift route bitmaps, gift rain, rocket results and
 * burst gift views. addGiftRoute takes its bitmap through a SoftReference, so get() can return
 * null once the bitmap has been reclaimed. Most methods carry no data and only signal that
 * something arrived.
 */
package com.bribemex.kisslive.room.observer;

import android.graphics.Bitmap;

import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment;
import com.bribemex.kisslive.nim.chatroom.module.WinningUserInfo;
import com.bribemex.kisslive.room.model.RoomMsg;

import java.lang.ref.SoftReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RoomTopAnimListener {
    void addBarrage(@NotNull RoomMsg msg);
    void onMagicGiftReceive();
    void onGiftReceive();
    void onStreamerReceive();
    void onRedEnvelopeRainReceive();
    void onStreamerGiftReceive(@NotNull RoomMsg msg);
    void onComboGiftStreamerReceive(@NotNull RoomMsg msg);
    void onRoomUserInAnim();
    void onNobilityInAnim();
    void onSVipInAnim();
    void onRoomUserInTheme();
    void removeAllViewss();

    void addGiftRoute(@NotNull SoftReference<Bitmap> picture, @NotNull String tag);
    void showGiftRainAnimView();

    void showRocketResult(@Nullable WinningUserInfo info);
    void onRocketAnimReceive();

    void showBurstGiftAnimView(@Nullable BurstGiftAnimAttachment bag);
    void showBurstGoldReachesTheStandardView();
    void clearBurstGoldReachesTheStandardView();
}
