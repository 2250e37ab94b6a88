/*
 * Plain record for a PK between two rooms: numeric fields default to 0, and Strings default to
 * null.
 */
package com.bribemex.kisslive.model;

public class RoomPKEntity {
    public String fromRoomName;
    public String toRoomName;
    public String fromIdentityId;   //发起方主播id
    public String toIdentityId;     //接收方主播id
    public String fromHeadImg;      //发起方头像
    public String toHeadImg;        //接收方头像
    public int fromRoomId;            //发起方房间号
    public int toRoomId;              //接收方房间号
    public int fromMark = 0;        //发起方分数
    public int toMark = 0;          //接收方分数
    public long startTime = 0;        //开始时间
    public int time = 0;            //Pk时长

    /**
     * String fields are wrapped in single quotes and numbers are printed bare, so a null room name
     * appears as 'null'.
     */
    @Override
    public String toString() {
        return "RoomPKEntity{" +
                "fromRoomName='" + fromRoomName + '\'' +
                ", toRoomName='" + toRoomName + '\'' +
                ", fromIdentityId='" + fromIdentityId + '\'' +
                ", toIdentityId='" + toIdentityId + '\'' +
                ", fromHeadImg='" + fromHeadImg + '\'' +
                ", toHeadImg='" + toHeadImg + '\'' +
                ", fromRoomId=" + fromRoomId +
                ", toRoomId=" + toRoomId +
                ", fromMark=" + fromMark +
                ", toMark=" + toMark +
                ", startTime=" + startTime +
                ", time=" + time +
                '}';
    }
}
