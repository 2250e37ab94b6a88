/*
 * Wraps a nullable userId string, set by the constructor and changeable through setUserId, with no
 * check on its value.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventDynamicBanUserId {
    @Nullable
    private String userId;

    public EventDynamicBanUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
