/*
 * Groups a list of SeatData entries with one SeatSize; both start null until set.
 */
package com.bribemex.kisslive.net.bean.entity;

import java.util.List;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

/**
 * 麦位坐标数据
 */
@Keep
public final class RoomThemeSeatEntity {
    /**
     * 麦位位置
     */

    @Nullable
    private List<SeatData> seat;

    /**
     * 麦位大小
     */

    @Nullable
    private SeatSize size;

    @Nullable
    public final List<SeatData> getSeat() {
        return seat;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getSeat.
     */
    public final void setSeat(@Nullable List<SeatData> seat) {
        this.seat = seat;
    }

    @Nullable
    public final SeatSize getSize() {
        return size;
    }

    public final void setSize(@Nullable SeatSize size) {
        this.size = size;
    }
}
