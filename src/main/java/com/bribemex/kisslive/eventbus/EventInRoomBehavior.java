/*
 * Wraps one ChatRoomEntity, stored by reference from the constructor in a public, reassignable
 * field.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.ChatRoomEntity;

/**
 * 游客巡游/点击房间，在红包房间已经存在的情况下，弹出提示并自动进入红包房间
 */
public class EventInRoomBehavior {
    public ChatRoomEntity entity;

    public EventInRoomBehavior(ChatRoomEntity entity) {
        this.entity = entity;
    }
}
