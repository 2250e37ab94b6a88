/*
 * Holds a room id, two background image strings and a topic id, all assigned directly.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 更新外部房间信息（RoomInfoEntity）
 */
public class EventRefreshOutRoomInfo {

    public String roomId;
    public String chatRoomBgImg;
    public String chatRoomGifBgImg;
    public String topicId;
}
