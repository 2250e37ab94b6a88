/*
 * A flat record of a user together with the room they own or sit in. It covers profile, counts,
 * balances, account and login strings, room settings, levels and dress items. It has no behavior,
 * and every field is public and written directly. Many yes-or-no values are kept as strings
 * (isAttention, isOnline, isAdmin and others), so they are compared as text rather than tested as
 * booleans.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchEntity implements java.io.Serializable {
    public int newVisitorsNum;
    //用户id
    public String userId;
    public String nickName;
    public String identityId;
    //用户头像
    public String headImg;
    //用户年龄
    public int age;
    //生日
    public String birthday;
    //国家
    public String country;
    //区域
    public String city;
    public String hometown;
    public List<String> purposes;
    public List<String> tagImgList;
    //语音介绍
    public String voiceIntroduction;
    public String medalAchieveValue;
    public List<MedalEntity> medals;
    public String ranking;
    //钻石消费等级
    public int costLevel;
    public int charm;
    //聊天背景图像
    public String chatRoomBgImg;
    //聊天室gif背景图
    public String chatRoomGifBgImg;
    public String backgroundUrl;
    public String buffImg;
    public String ownMedalCount;
    public String descr;
    public String tk;
    //邮箱
    public String email;
    public String authPhone;
    public String authPwd;
    //我关注的数量
    public int attentionCount;
    //我的关注是否私有
    public String isPrivate;
    //我是否关注过这个人
    public String isAttention;
    //是否在线
    public String isOnline;
    public String onlineMsg;

    public int onlineUser;
    public String onlineDesc;
    //手机号
    public String phone;
    public String role;
    public String costMoney;
    //这个人是否是官方
    public String isOurUser;
    //所在聊天室ID
    public String inRoomId;
    //房间名字
    public String roomName;
    public String pwd;
    //钻石数量
    public long diamond;
    //金币数量
    public long gold;
    public int income;
    public int recharge;
    /**
     * A boxed Boolean, so it can be null as well as true or false, and unboxing a null here
     * throws.
     */
    public Boolean isEsc;
    //性别
    public String sex;
    public String language;
    public long crystal;
    /**
     * Transient, so Java serialization skips it and a deserialized copy reads false.
     */
    public transient boolean showGuide;
    public int fansCount;
    public long registerTime;
    public List<String> ludoQuickReplyContents;
    public List<String> quickReplyContents;
    /**
     * Declared as ArrayList rather than List, so only an ArrayList can be assigned, not any other
     * List.
     */
    public ArrayList<PhotoWallEntity> photoWall;
    //相册数量上限
    public int maxPhotoNumber;
    public String token;
    public String channelId;
    public String channelToken;
    public String threeAccount;
    public int nobility;
    public long nobilityExpire;
    public String imPwd;
    public String isAttentionRoom;
    /**
     * Starts true for new objects. Because it is transient, Java deserialization does not restore
     * it and it reads false there, since field initializers are not re-run for a Serializable
     * class.
     */
    public transient boolean isVisible = true;
    //房间id
    public String roomId;
    public String managerHeadImg;
    public String managerNickName;
    public String managerUserId;
    //是否房间管理员
    public String isAdmin;
    // 房间公告
    public String roomAnnouncement;
    //房间标签
    public String roomTag;
    public String roomCover;
    public String roomGreeting;
    public Map<String, String> roomSymbol;
    public int roomTypeId;
    public String redEnvelopesImgUrl;

    /**
     * A plain boolean that is serialized with the rest of the data, unlike the transient showGuide
     * and isVisible.
     */
    public boolean isSelected;
    public int duration;
    //ID认证等级
    public int identityIdLevel;
    //ID背景等级
    public int identityIdBackGroundLevel;
    //公会Id
    public String clubJoinId;

    public String giftNum;
    public String score;

    public int seatNum;

    public String tagName;
    public String tagColor;

    public String isJoinClub;

    public float autoSort;

    public String shortId;

    public String hometownId;
    public String hometownIcon;
    public String hometownAbbreviation;
    public String hometownCircularIcon;

    //官方等级
    public OfficialEntity officialEntity;
    //vip
    public VipInfo vipInfo;
    public int svipLevel;

    public String isShowNewProp;
    public String isShowNewTask;
    public List<String> interests;


    public int inPk;

    public String objType;

    public String idNoLevel;

    public long diamondIncome;

    public long currentTime;

    public int receiveLevel;

    /**
     * Three separate DressEntity slots, each null until assigned, independently of the others.
     */
    public DressEntity horseDress;
    public DressEntity headDress;
    public DressEntity popDress;

    public String topicId;
}
