/*
 * Mutable Ludo player record with an avatar string, a name, and the fields i, l, r, u and y, all
 * nullable. The getters and setters store and return values unchanged.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class LudoPlayer {
    @Nullable
    private String avator;
    /**
     * Boxed, like r and y, so an unset value reads null rather than 0. Callers must check before
     * unboxing.
     */
    @Nullable
    private Integer i;
    @Nullable
    private String l;
    @Nullable
    private String name;
    @Nullable
    private Integer r;
    @Nullable
    private String u;
    @Nullable
    private Integer y;

    @Nullable
    public final String getAvator() {
        return this.avator;
    }

    @Nullable
    public final Integer getI() {
        return this.i;
    }

    @Nullable
    public final String getL() {
        return this.l;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final Integer getR() {
        return this.r;
    }

    @Nullable
    public final String getU() {
        return this.u;
    }

    @Nullable
    public final Integer getY() {
        return this.y;
    }

    /**
     * Stores null as given; nothing here supplies a default avatar.
     */
    public final void setAvator(@Nullable String avator) {
        this.avator = avator;
    }

    public final void setI(@Nullable Integer i) {
        this.i = i;
    }

    public final void setL(@Nullable String l) {
        this.l = l;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setR(@Nullable Integer r) {
        this.r = r;
    }

    public final void setU(@Nullable String u) {
        this.u = u;
    }

    public final void setY(@Nullable Integer y) {
        this.y = y;
    }
}
