/*
 * Holds a nullable Long, topicVipRemainingTime, behind final accessors. No constructor sets it, so
 * it starts null and readers must null-check before unboxing.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventActivateThemeSuccess {
    @Nullable
    private Long topicVipRemainingTime;

    @Nullable
    public final Long getTopicVipRemainingTime() {
        return topicVipRemainingTime;
    }

    public final void setTopicVipRemainingTime(@Nullable Long topicVipRemainingTime) {
        this.topicVipRemainingTime = topicVipRemainingTime;
    }
}
