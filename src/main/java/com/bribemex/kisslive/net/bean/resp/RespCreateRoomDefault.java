/*
 * Groups three default strings used when creating a room, each null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespCreateRoomDefault {
    /** 房间默认头像 */
    public String roomCover;
    /**房间默认名字*/
    public String roomName;

    //room_announcement 	房间默认公告
    public String roomAnnouncement;
}
