/*
 * Carries one nullable dynamicId string, set by the constructor and replaceable through
 * setDynamicId; the getter returns whatever was last stored, null included.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

/**
 * 检查动态图片记录内存table中是否有动态图片，如有从map中移除并发送当前event通知动态页面标记动态封禁状态为正常状态
 */
public final class EventDynamicBanId {
    @Nullable
    private String dynamicId;

    public EventDynamicBanId(@Nullable String dynamicId) {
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
