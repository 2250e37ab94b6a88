/*
 * Pairs an animation name with its URL, both nullable, set by the constructor and replaceable
 * through setters. The object is mutable, so a receiver that changes either field changes what
 * every other holder of the same instance sees.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventDownloadAnimationSuccess {
    @Nullable
    private String animationName;  // 动画名称
    @Nullable
    private String animationUrl;  // 动画地址


    /**
     * Both arguments are stored unchecked, so null is accepted for either and is returned as-is by
     * the getters.
     */
    public EventDownloadAnimationSuccess(@Nullable String animationName, @Nullable String animationUrl) {
        this.animationName = animationName;
        this.animationUrl = animationUrl;
    }

    @Nullable
    public final String getAnimationName() {
        return this.animationName;
    }

    @Nullable
    public final String getAnimationUrl() {
        return this.animationUrl;
    }

    public final void setAnimationName(@Nullable String animationName) {
        this.animationName = animationName;
    }

    public final void setAnimationUrl(@Nullable String animationUrl) {
        this.animationUrl = animationUrl;
    }
}
