/*
 * A flat payload for system notice messages, with fields for rewards, balances, invitations, room
 * and recharge details, user snapshots, levels, dress items and display text. It has no behavior.
 * Nothing here says which fields a given notice fills, so unset references stay null and unset
 * numbers stay zero.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.net.bean.resp.RelationInfo;
import com.bribemex.kisslive.net.bean.resp.TaskRewardEntity;
import com.bribemex.kisslive.ui.widget.pop.PkInviteData;

import java.util.HashMap;
import java.util.List;

public class SystemNoticeMsgEntity {

    public List<DownloadEntity> downloadList;

    public long crystal;
    public long gold;
    public String inviteStatus;
    public String type;
    public String msgType;
    public String roomId;
    public String userId;

    public List<TaskRewardEntity> taskRewardList;
    public String taskDesc;
    public String description;
    public String taskTitle;

    public String diamondIncome;

    /**
     * One of two UserEntity fields, the other being userData further down; they are separate and
     * neither is derived from the other.
     */
    public UserEntity userEntity;

    public String name;

    public String rechargeId;

    public int newVisitorsNum;

    public String messageId;

    public String messageType;

    public PkInviteData pkInviteData;

    public long totalDiamond;

    public int matchMax;

    public MedalEntity medal;

    public List<MedalEntity> medals;

    public String joinClubId;

    public String toast;

    public String isShowNewTask;

    public boolean canSendImagesInChatroom;
    public boolean hasDynamicAvatarPermission;
    public int receiveLevel;

    /**新的等级*/
    public int newSvipLevel;
    public int nobility;
    /** 到期时间 */
    public long nobilityExpire;

    public String uploadType;

    public int loudspeakerNum;

    public VipInfo vipInfo;
    public OfficialEntity officialEntity;

    public String status;

    public RelationInfo relationInfo;
    public String roomIdentityId;

    public UserEntity userData;

    public String roomImage;
    public String roomName;
    public String payChannel;
    public String productId;
    public String currencyType;
    /**
     * A boxed Double, so it can be null, and unboxing it without a check throws.
     */
    public Double rechargeMoney;
    public String content;
    public String avatar;
    public  String headImg;
    /**
     * A HashMap of string keys to string values; looking up a missing key returns null.
     */
    public HashMap<String, String> text;

    public DressEntity horseDress;
    public DressEntity headDress;
    public DressEntity popDress;
    /**邀请人头像**/
    public String inviterUserHead;

    public String msg;

    /**系统消息显示的字段*/
    public BannerEntity banner;

    public String curCostLevel;
}
