/*
 * Callback contract for a game wheel panel: hiding it, asking whether its root is visible, and
 * showing the setting, queue, stop, winner and weed-out states from wheel data models. showWeedOut
 * takes an optional Function0 to run when it finishes. Both winner arguments and the weed-out user
 * may be null.
 */
package com.bribemex.kisslive.room.observer;

import kotlin.jvm.functions.Function0;

import com.bribemex.kisslive.model.RoomWheelCommonInfo;
import com.bribemex.kisslive.model.RoomWheelQueueEntity;
import com.bribemex.kisslive.model.RoomWheelUser;
import com.bribemex.kisslive.nim.chatroom.module.GameWheelCancelAttachment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RoomGameWheelListener {
    void receiveStageMessage();

    void hide();

    boolean rootVisibility();

    void showSetting(@NotNull RoomWheelCommonInfo data);

    void showCommon(@NotNull RoomWheelQueueEntity data);

    void showStop(@NotNull GameWheelCancelAttachment data);

    void showWinner(@Nullable RoomWheelUser winGameUser, @Nullable RoomWheelUser winUserAward);

    void showWeedOut(@Nullable RoomWheelUser user, @Nullable Function0<? extends Object> onFinish);
}
