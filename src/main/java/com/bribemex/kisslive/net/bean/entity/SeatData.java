/*
 * Mutable per-seat record with four boxed Double values, two strings and an int named anim.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class SeatData {

    /**
     * The boxed Doubles start at 0.0 rather than null, but the setters accept null, so unboxing a
     * getter result can throw NullPointerException.
     */
    @Nullable
    private Double x = 0.0;
    @Nullable
    private Double y = 0.0;
    @Nullable
    private Double w = 0.0;
    @Nullable
    private Double h = 0.0;
    /**
     * type and num default to empty strings; num is text, not a number.
     */
    @Nullable
    private String type = "";
    @Nullable
    private String num = "";
    /**
     * Primitive, so it reads 0 until set.
     */
    private int anim;

    @Nullable
    public final Double getX() {
        return x;
    }

    public final void setX(@Nullable Double x) {
        this.x = x;
    }

    @Nullable
    public final Double getY() {
        return y;
    }

    public final void setY(@Nullable Double y) {
        this.y = y;
    }

    @Nullable
    public final Double getW() {
        return w;
    }

    public final void setW(@Nullable Double w) {
        this.w = w;
    }

    @Nullable
    public final Double getH() {
        return h;
    }

    public final void setH(@Nullable Double h) {
        this.h = h;
    }

    @Nullable
    public final String getType() {
        return type;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public final String getNum() {
        return num;
    }

    public final void setNum(@Nullable String num) {
        this.num = num;
    }

    public final int getAnim() {
        return anim;
    }

    public final void setAnim(int anim) {
        this.anim = anim;
    }
}
