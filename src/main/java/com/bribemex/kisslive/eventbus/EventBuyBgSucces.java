/*
 * Holds a nullable Long, customBackGroundRemainingTime, behind final accessors. No constructor
 * sets it, so it stays null until setCustomBackGroundRemainingTime runs, and unboxing needs a null
 * check.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventBuyBgSucces {
    @Nullable
    private Long customBackGroundRemainingTime;

    @Nullable
    public final Long getCustomBackGroundRemainingTime() {
        return customBackGroundRemainingTime;
    }

    public final void setCustomBackGroundRemainingTime(@Nullable Long customBackGroundRemainingTime) {
        this.customBackGroundRemainingTime = customBackGroundRemainingTime;
    }
}
