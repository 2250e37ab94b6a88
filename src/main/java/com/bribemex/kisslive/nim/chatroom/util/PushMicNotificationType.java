/*
 * Maps integer codes to enum constants for mic queue join and exit, mic connect and disconnect,
 * connect rejection, the user's own mic success events, host mic open and close, and friend room
 * state and choice changes.
 */
package com.bribemex.kisslive.nim.chatroom.util;

public enum  PushMicNotificationType {
    JOIN_QUEUE(1),          // 排麦
    EXIT_QUEUE(2),          // 退出排麦
    CONNECTING_MIC(3),      // 上麦
    DISCONNECT_MIC(4),      // 断开连接
    REJECT_CONNECTING(5),   // 拒绝接麦
    MY_CONNECTED_SUCCESS(6), // 我要上麦成功
    MY_DISCONNECTED_SUCCESS(7), // 我要下麦成功
    MASTER_CLOSE_MIC(8), //主持人闭麦
    MASTER_OPEN_MIC(9), //主持人开麦
    FRIENDS_ROOM_STATE(10), //好友房间状态改变
    FRIEND_CHATROOM_CHOICE_INDEX(11); //好友房间选择序号

    private int value = 0;

     PushMicNotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // 未匹配时返回 JOIN_QUEUE
    public static PushMicNotificationType typeOfValue(int value) {
        for (PushMicNotificationType type : PushMicNotificationType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return JOIN_QUEUE;
    }
}
