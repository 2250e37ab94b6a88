// Stand-in for the NetEase NIM SDK: the kinds of chat-room notification.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    ChatRoomMemberIn, ChatRoomMemberExit, ChatRoomMemberKicked, ChatRoomQueueChange
}
