/*
 * Marker type whose only constructor does nothing and which stores no data.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function:  房主关注或邀请成功，更新列表；被踢出，执行关注操作
 */
public class EventRoomAttentionOrJoinUpdate {

    public EventRoomAttentionOrJoinUpdate() {
    }
}
