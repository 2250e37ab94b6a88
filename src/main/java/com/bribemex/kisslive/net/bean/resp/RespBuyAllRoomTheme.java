/*
 * Holds two remaining-time values, one for custom backgrounds and one for topic VIP, each set and
 * read as is.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespBuyAllRoomTheme {

    /**
     * Boxed Long, like topicVipRemainingTime, so an absent value is null, and unboxing it to long
     * without a null check throws NullPointerException.
     */
    @Nullable
    private Long customBackGroundRemainingTime;

    @Nullable
    private Long topicVipRemainingTime;

    @Nullable
    public final Long getCustomBackGroundRemainingTime() {
        return this.customBackGroundRemainingTime;
    }

    @Nullable
    public final Long getTopicVipRemainingTime() {
        return this.topicVipRemainingTime;
    }

    public final void setCustomBackGroundRemainingTime(@Nullable Long customBackGroundRemainingTime) {
        this.customBackGroundRemainingTime = customBackGroundRemainingTime;
    }

    public final void setTopicVipRemainingTime(@Nullable Long topicVipRemainingTime) {
        this.topicVipRemainingTime = topicVipRemainingTime;
    }
}
