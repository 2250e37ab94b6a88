/*
 * A flat user record: profile, login and account strings, balances, levels, social counts, room
 * ids and dress items. It is Serializable, and every field except systemImConfig is public and
 * written directly.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserEntity implements java.io.Serializable {

    public int age;
    public String authPwd;
    public String authPhone;

    public String score;

    public String isOurUser;

    public int duration;

    public String descr;

    /**
     * Balances are long, while income and recharge are int.
     */
    public long diamond;
    public long gold;

    public String clubJoinId;

    public String idNoLevel;
    public String tencentImUserSig;

    public String giftNum;
    public String imPwd;

    public String hometownIcon;
    public String hometownAbbreviation;
    public String hometownCircularIcon;


    public String costMoney;
    public int nobility;
    public long nobilityExpire;
    public int costLevel;
    //成就值
    public String medalAchieveValue;
    public List<MedalEntity> medals;

    public String ranking;

    public String ownMedalCount;


    public boolean hasDynamicAvatarPermission;

    public String shortId;

    /**
     * 性别
     */
    public String sex;
    public String onlineDesc;
    public int identityIdLevel;
    public int identityIdBackGroundLevel;
    public String phone;
    public String email;
    public String pwd;
    public String birthday;
    public String nickName;
    public String language;
    public long crystal;
    /**
     * 个人标签
     */
    public List<String> interests;

    public List<String> purposes;
    /**
     * Declared as ArrayList, so other List types cannot be assigned.
     */
    public ArrayList<PhotoWallEntity> photoWall;

    /**
     * Starts true for new objects. Because it is transient, Java deserialization does not restore
     * it and it reads false there, since field initializers are not re-run.
     */
    public transient boolean isVisible = true;

    public String country;
    public String city;
    public String hometown;
    public String hometownId;

    public String tencentRtcUserSig;

    public int receiveLevel;

    /**
     * 超级会员等级
     */
    public int svipLevel;
    public int charm;

    public int income;
    public int recharge;

    public String roomId;//房间id

    public int fansCount;
    public String isShowNewProp;
    public String isShowNewTask;
    public String inRoomId;

    // 系统的im配置
    private int systemImConfig;

    public OfficialEntity officialEntity;

    public VipInfo vipInfo;

    public int maxPhotoNumber;

    public String voiceIntroduction;

    public String threeAccount;

    public String token;

    public String tk;

    public int attentionCount;

    public String isAttention;
    public String isOnline;

    /**
     * Boxed, so null is possible as well as true and false.
     */
    public Boolean isEsc;

    public String isPrivate;

    public long registerTime;

    public int newVisitorsNum;

    public long diamondIncome;

    public DressEntity headDress;

    public String userId;
    public String identityId;
    /**
     * 头像图片url
     */
    public String headImg;
    public String role;

    /**
     * A plain boolean that is serialized with the rest, unlike the transient isVisible.
     */
    public boolean isSelected;

    public String bhAchUrl;

    public String onlineMsg;

    public String userLabelImageUrl;

    /**
     * horseDress, popDress and headDress are separate slots, each null until assigned.
     */
    public DressEntity horseDress;
    public DressEntity popDress;

    /**
     * The only access to the private systemImConfig. Nothing in this class assigns it, so it stays
     * 0 unless Java deserialization or reflection fills it.
     */
    public int getSystemImConfig() {
        return systemImConfig;
    }

}
