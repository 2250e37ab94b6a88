/*
 * Holds two boxed Double values, each defaulting to 0.0.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class SeatSize {
    /**
     * 麦位大小
     */
    @Nullable
    private Double w = 0.0;

    @Nullable
    private Double h = 0.0;

    @Nullable
    public final Double getW() {
        return w;
    }

    /**
     * Accepts null, after which getW returns null and unboxing that result throws.
     */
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
}
