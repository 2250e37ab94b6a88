// Stand-in for the NetEase NIM SDK: which chat-room members a member query returns (fixed members online, or guests).
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberQueryType {
    ONLINE_NORMAL, GUEST
}
