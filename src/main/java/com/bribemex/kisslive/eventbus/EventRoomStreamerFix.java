/*
 * Marker type whose explicit no-arg constructor does nothing and which holds no data.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 直播链接更新缓存修复
 */
public class EventRoomStreamerFix {

    public EventRoomStreamerFix() {
    }
}
