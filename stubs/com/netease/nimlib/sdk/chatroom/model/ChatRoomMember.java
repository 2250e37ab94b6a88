// Stand-in for the NetEase NIM SDK: one member of a chat room as the room holds it.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

import java.util.Map;

public class ChatRoomMember {
    private final String roomId;
    private final String account;
    private final String nick;
    private final String avatar;
    private final Map<String, Object> extension;
    private final long enterTime;
    private MemberType memberType;
    private boolean muted;

    public ChatRoomMember(String roomId, String account, String nick, String avatar, Map<String, Object> extension,
                          MemberType memberType, boolean muted, long enterTime) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.avatar = avatar;
        this.extension = extension;
        this.memberType = memberType;
        this.muted = muted;
        this.enterTime = enterTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public long getEnterTime() {
        return enterTime;
    }

    /** The member's data changes only when it enters again. */
    public long getUpdateTime() {
        return enterTime;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Members are listed only while they are in the room. */
    public boolean isOnline() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * This is always false here, unlike the SDK, where it reports whether the member is on the
     * room's blacklist.
     */
    public boolean isInBlackList() {
        return false;
    }
}
