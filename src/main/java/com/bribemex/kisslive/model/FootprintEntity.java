/*
 * Public-field record of one footprint entry: user profile details, a footprintTime long,
 * visibility flags and level values.
 */
package com.bribemex.kisslive.model;

public class FootprintEntity {
    public String userId;
    public String nickName;
    public String headImg;
    public String sex;
    public long footprintTime;
    public int age;
    public boolean isHide;
    public String inRoomId;
    public int nobility;
    public int costLevel;
    public int svipLevel;

    public String isPrivate;
    public String type;

    public String serviceName;
}
