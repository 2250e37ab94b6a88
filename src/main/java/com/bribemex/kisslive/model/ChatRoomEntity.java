/*
 * Describes one chat room: identity and owner details, channel id and token, text settings such as
 * the announcement, greeting and quick replies, visuals, and PK, seat and level data. It
 * implements Serializable, so the whole object can travel through Java serialization.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChatRoomEntity implements Serializable {
    public String identityId;
    /**
     * Flags such as isAdmin, isAttention, isPrivate and isJoinClub are strings rather than
     * booleans.
     */
    public String isAdmin;
    public String hometownAbbreviation;
    public String managerHeadImg;
    public String roomId;
    public String roomCover;
    public String roomName;
    public String tagName;
    public String managerNickName;
    public String managerUserId;
    public String isAttention;
    public int onlineUser;
    public String channelId;
    public String channelToken;
    public String roomAnnouncement;
    public String roomGreeting;
    public String isAttentionRoom;//0没关注 1已关注
    public String roomTag;
    public List<String> quickReplyContents;
    public List<String> ludoQuickReplyContents;
    public String hometownCircularIcon;
    public String tagColor;
    public float autoSort;
    public long currentTime;
    public String backgroundUrl;//赠送礼物时的动画
    public Map<String, String> roomSymbol;//房间按钮
    /**
     * Because the field is transient, Java serialization skips it and a deserialized copy holds
     * false.
     */
    public transient boolean showGuide = false;
    public String isPrivate;
    public String isJoinClub;
    public int inPk;
    public int seatNum;
    public String chatRoomBgImg;
    public String chatRoomGifBgImg;
    public String redEnvelopesImgUrl;
    public int bhLevel;
    public String bhAchName;
    public String bhAchUrl;
    public int roomTypeId;
    public int svipLevel;//房间主播的svip Level
    public List<String> tagImgList;
    public String buffImg;//buff图标
    public String topicId;//1 PK房 2海鲸房 3落地房
    public String sudGameIcon;

}
