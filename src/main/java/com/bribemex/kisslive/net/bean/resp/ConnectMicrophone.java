/*
 * Read-only bean for a microphone-connect invitation: the inviter's user id, nickname and avatar,
 * the room, the invite id and a duration.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class ConnectMicrophone {
    /**
     * Primitive int, so a value that is never filled in reads as 0.
     */
    private int duration;
    @Nullable
    private String headImg;
    @Nullable
    private String inviteId;
    @Nullable
    private String nickName;
    @Nullable
    private String roomId;
    @Nullable
    private String userId;


    /**
     * Only getters are exposed, so other classes cannot assign these fields through ordinary
     * calls.
     */
    public final int getDuration() {
        return this.duration;
    }

    @Nullable
    public final String getHeadImg() {
        return this.headImg;
    }

    @Nullable
    public final String getInviteId() {
        return this.inviteId;
    }

    @Nullable
    public final String getNickName() {
        return this.nickName;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }
}
