/*
 * A Serializable holder for a user's ID, head image URL, and head-dress image and animation URLs,
 * with one derived check. hasHeaderDress is true when either dress URL is non-null and not blank.
 * It is false only when both are null, empty or whitespace-only.
 */
package com.bribemex.kisslive.room.model;

import java.io.Serializable;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

/**
 * CP的静态信息实体
 */
public final class CPUserInfo implements Serializable {
    @Nullable
    private String userHead;
    @Nullable
    private String userHeaderDressImageUrl;
    @Nullable
    private String userHeaderDressAnimationUrl;
    @Nullable
    private String userId;

    @Nullable
    public final String getUserHead() {
        return this.userHead;
    }

    public final void setUserHead(@Nullable String userHead) {
        this.userHead = userHead;
    }

    @Nullable
    public final String getUserHeaderDressImageUrl() {
        return this.userHeaderDressImageUrl;
    }

    public final void setUserHeaderDressImageUrl(@Nullable String userHeaderDressImageUrl) {
        this.userHeaderDressImageUrl = userHeaderDressImageUrl;
    }

    @Nullable
    public final String getUserHeaderDressAnimationUrl() {
        return this.userHeaderDressAnimationUrl;
    }

    public final void setUserHeaderDressAnimationUrl(@Nullable String userHeaderDressAnimationUrl) {
        this.userHeaderDressAnimationUrl = userHeaderDressAnimationUrl;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    /**
     * 头像框图片或动画地址任一非空即视为有头像框
     */
    public final boolean hasHeaderDress() {
        // Trace: if the image URL is null and the animation URL is "x", the inner check finds a
        // non-blank value and falls through to true. An image URL of "x" skips the inner block
        // entirely. Two blank or null URLs return false.
        String imageUrl = this.userHeaderDressImageUrl;
        // The null check comes first because isBlank takes a non-null String.
        if (imageUrl == null || StringsKt.isBlank(imageUrl)) {
            String animationUrl = this.userHeaderDressAnimationUrl;
            if (animationUrl == null || StringsKt.isBlank(animationUrl)) {
                return false;
            }
        }
        return true;
    }
}
