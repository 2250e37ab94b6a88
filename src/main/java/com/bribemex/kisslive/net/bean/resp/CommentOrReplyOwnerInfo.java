/*
 * Holds the author details of a comment or reply: user id, nickname, avatar image and identity id.
 * Each value is read and written through a plain getter and setter.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class CommentOrReplyOwnerInfo {
    /**
     * Has no initializer, so it starts null, while the other three fields start as empty strings.
     */
    @Nullable
    private String userId;
    @Nullable
    private String nickName = "";
    @Nullable
    private String headImg = "";
    @Nullable
    private String identityId = "";


    @Nullable
    public final String getHeadImg() {
        return this.headImg;
    }

    @Nullable
    public final String getIdentityId() {
        return this.identityId;
    }

    @Nullable
    public final String getNickName() {
        return this.nickName;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    /**
     * Setters store the value unchanged, so passing null replaces the empty-string default with
     * null.
     */
    public final void setHeadImg(@Nullable String headImg) {
        this.headImg = headImg;
    }

    public final void setIdentityId(@Nullable String identityId) {
        this.identityId = identityId;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
