/*
 * Holds a nullable nickname and a nullable boxed Integer identity, both set by the constructor and
 * changeable through setters with no checks.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

/**
 * 接受邀请 缓存
 */
public final class RoomInviteInfoCache {
    public RoomInviteInfoCache(@Nullable String inviteFromNickName, @Nullable Integer inviteFromIdentity) {
        this.inviteFromNickName = inviteFromNickName;
        this.inviteFromIdentity = inviteFromIdentity;
    }

    @Nullable
    public final String getInviteFromNickName() {
        return this.inviteFromNickName;
    }

    public final void setInviteFromNickName(@Nullable String inviteFromNickName) {
        this.inviteFromNickName = inviteFromNickName;
    }

    /**
     * Returns the boxed Integer; unboxing a null result into an int throws NullPointerException.
     */
    @Nullable
    public final Integer getInviteFromIdentity() {
        return this.inviteFromIdentity;
    }

    public final void setInviteFromIdentity(@Nullable Integer inviteFromIdentity) {
        this.inviteFromIdentity = inviteFromIdentity;
    }

    @Nullable
    private String inviteFromNickName;
    @Nullable
    private Integer inviteFromIdentity;
}
