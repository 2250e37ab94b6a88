/*
 * Room summary: announcement, id, name, cover, and online count held as a string.
 */
package com.bribemex.kisslive.model;

public class MyRoomEntity {

    public String roomAnnouncement;
    public String roomId;           //房间id
    public String roomName;         //房间名称
    public String roomCorver;       //房间封面
    public String onlineNum;
}
