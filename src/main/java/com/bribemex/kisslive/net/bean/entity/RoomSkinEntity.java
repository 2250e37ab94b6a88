/*
 * Public string fields for a room skin, one per themed element plus topicSkinId; there are no
 * defaults or checks, so any field may be null.
 */
package com.bribemex.kisslive.net.bean.entity;

public class RoomSkinEntity {

    public String topicSkinId;
    public String themeGame;
    public String themeMicOpen;
    public String themeMicClose;
    public String themeSeatEmpty;
    public String themeSeatLock;
    public String themeIdBg;
    public String themeRank;
    public String themeSend;
    public String themeMessage;
    public String themeAttentioned;
    public String themeUnattention;
    public String themeClose;
    public String themeInfo;
    public String themeShare;
    public String themeSpeak;
    public String themeMute;
    public String themeGift;
    public String themeEmoji;
    public String themeUser;
    public String themeJoin;
    public String themeMore;
}
