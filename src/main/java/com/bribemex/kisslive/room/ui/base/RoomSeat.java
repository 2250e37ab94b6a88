/*
 * A contract for a seat widget. getView exposes the backing RoomSeatView. The other methods set
 * the seat number, placeholders, nickname style, ripple, flag, mic mute, emoji, selection and
 * seated user, and report whether the seat is empty.
 */
package com.bribemex.kisslive.room.ui.base;

import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.ui.widget.RoomSeatView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RoomSeat {

    @NotNull
    RoomSeatView getView();

    int getSeatNumber();

    void setTag(@Nullable Integer tag);

    void setSeatNumber(int seatNumber);

    void setLockHolder(int lock);

    void setAvatarHolder(int avatar);

    void startRipple();

    void stopRipple();

    void setNickTextSize(float textSize);

    void getLocation();

    void setNickTextColor(int emptyColor);

    void setBorderEnabled(boolean lightBorder);

    void showFlag(int resId);

    void hideFlag();

    void showMagic(@Nullable String path, @Nullable String icon);

    void setBeckoning(@Nullable Long beckoned, boolean resetCountDown);

    void updateBeckoning(@Nullable Integer seconds);

    void showMicMute(@NotNull String mute2, boolean selfMute);

    void hideMicMute(@NotNull String mute1);

    void playEmoji(@NotNull String account, String @Nullable [] emojis);

    void resetRipple();

    /**
     * Declared non-null, so callers should check isEmpty rather than test the result for null.
     */
    @NotNull
    RoomUser getSeatUser();

    void showSelected();

    void hideSelected();

    void updateSeatUser(@NotNull String account, @NotNull RoomUser roomUser);

    boolean isEmpty();
}
