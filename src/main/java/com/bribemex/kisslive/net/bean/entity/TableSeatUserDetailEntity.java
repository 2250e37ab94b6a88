/*
 * Read-only user details for a seat at a table, with getters only and no setters or constructor.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class TableSeatUserDetailEntity {
    /**
     * 用户头像
     */
    @Nullable
    private String headImage;

    /**
     * 身份id
     */
    @Nullable
    private String identityId;

    /**
     * 用户昵称
     */
    @Nullable
    private String nickName;

    /**
     * 座位号
     */
    private int seatId;

    /**
     * 会桌id
     */
    @Nullable
    private String tableId;

    /**
     * 用户id
     */
    @Nullable
    private String userId;

    /**
     * All string getters here may return null.
     */
    @Nullable
    public final String getHeadImage() {
        return headImage;
    }

    @Nullable
    public final String getIdentityId() {
        return identityId;
    }

    @Nullable
    public final String getNickName() {
        return nickName;
    }

    /**
     * Primitive int, so seatId reads 0 when never assigned, which cannot be told apart from a real
     * seat numbered 0.
     */
    public final int getSeatId() {
        return seatId;
    }

    @Nullable
    public final String getTableId() {
        return tableId;
    }

    @Nullable
    public final String getUserId() {
        return userId;
    }

}
