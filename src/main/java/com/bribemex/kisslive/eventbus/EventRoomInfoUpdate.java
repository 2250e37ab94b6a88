/*
 * Holds an int fromWhere, a room name, a RoomTagEntity and an announcement, all assigned directly.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.RoomTagEntity;

/**
 * Function: 房间信息更新
 */
public class EventRoomInfoUpdate {
    public int fromWhere;
    public String roomName;
    public RoomTagEntity tagEntity;
    public String announcement;
}
