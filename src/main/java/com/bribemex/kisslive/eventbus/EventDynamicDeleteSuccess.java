/*
 * Carries a nullable dynamicId from the constructor. setDynamicId can replace it, so read it while
 * handling the event rather than relying on a value captured earlier.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventDynamicDeleteSuccess {
    @Nullable
    private String dynamicId;

    public EventDynamicDeleteSuccess(@Nullable String dynamicId) {
        this.dynamicId = dynamicId;
    }

    @Nullable
    public final String getDynamicId() {
        return this.dynamicId;
    }

    public final void setDynamicId(@Nullable String dynamicId) {
        this.dynamicId = dynamicId;
    }
}
