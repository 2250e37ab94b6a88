/*
 * Mutable holder for one login option, with a getter and setter per field; @Keep tells the Android
 * shrinker to keep the class and its members.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class LoginTypeEntity {
    /**
     * 登录方式id
     */
    private int loginTypeId;

    /**
     * 名称
     */
    @Nullable
    private String name;

    /**
     * 排序
     */
    @Nullable
    private String sort;

    /**
     * 背景
     */
    @Nullable
    private Object background;

    /**
     * logo
     */
    @Nullable
    private Object logo;

    /**
     * loginTypeId is a primitive int, so it reads 0 until set and is never null.
     */
    public final int getLoginTypeId() {
        return loginTypeId;
    }

    public final void setLoginTypeId(int loginTypeId) {
        this.loginTypeId = loginTypeId;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * sort is held as a String, so ordering by it compares text unless the caller parses it first.
     */
    @Nullable
    public final String getSort() {
        return sort;
    }

    public final void setSort(@Nullable String sort) {
        this.sort = sort;
    }

    /**
     * Returns the Object as stored with no conversion; background and logo can hold any type, so
     * callers must check the runtime type before use.
     */
    @Nullable
    public final Object getBackground() {
        return background;
    }

    public final void setBackground(@Nullable Object background) {
        this.background = background;
    }

    @Nullable
    public final Object getLogo() {
        return logo;
    }

    public final void setLogo(@Nullable Object logo) {
        this.logo = logo;
    }

}
