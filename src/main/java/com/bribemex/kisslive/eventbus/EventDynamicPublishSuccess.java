/*
 * Holds a nullable RespDynamicDetail that no constructor takes, so senders create the event and
 * then call setDynamicEntity. Until then, getDynamicEntity returns null.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.net.bean.resp.RespDynamicDetail;

import org.jetbrains.annotations.Nullable;

public final class EventDynamicPublishSuccess {
    @Nullable
    private RespDynamicDetail dynamicEntity;

    @Nullable
    public final RespDynamicDetail getDynamicEntity() {
        return this.dynamicEntity;
    }

    public final void setDynamicEntity(@Nullable RespDynamicDetail dynamicEntity) {
        this.dynamicEntity = dynamicEntity;
    }
}
