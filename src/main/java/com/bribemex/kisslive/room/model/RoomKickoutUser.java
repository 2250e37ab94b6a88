/*
 * A plain mutable holder of four nullable strings for one user: head image, nickname, identity ID
 * and user ID. No field gets a default or a check, so each getter returns null until its setter is
 * called, and every setter accepts null.
 */
package com.bribemex.kisslive.room.model;

import org.jetbrains.annotations.Nullable;

public final class RoomKickoutUser {

    @Nullable
    private String headImg;

    @Nullable
    private String nickName;

    @Nullable
    private String identityId;

    @Nullable
    private String userId;


    @Nullable
    public final String getHeadImg() {
        return this.headImg;
    }

    public final void setHeadImg(@Nullable String headImg) {
        this.headImg = headImg;
    }

    @Nullable
    public final String getNickName() {
        return this.nickName;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    @Nullable
    public final String getIdentityId() {
        return this.identityId;
    }

    public final void setIdentityId(@Nullable String identityId) {
        this.identityId = identityId;
    }

    @Nullable
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
