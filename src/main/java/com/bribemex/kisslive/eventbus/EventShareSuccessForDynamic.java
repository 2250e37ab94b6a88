/*
 * Holds one nullable dynamicId behind a getter and setter; a new instance starts with null, so
 * readers must handle a missing id until setDynamicId is called.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventShareSuccessForDynamic {
    @Nullable
    private String dynamicId;



    public EventShareSuccessForDynamic() {

    }

    @Nullable
    public final String getDynamicId() {
        return this.dynamicId;
    }

    public final void setDynamicId(@Nullable String dynamicId) {
        this.dynamicId = dynamicId;
    }
}
