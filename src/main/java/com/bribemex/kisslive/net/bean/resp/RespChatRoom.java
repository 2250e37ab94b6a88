package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.RedEnvelopesEntity;
import com.bribemex.kisslive.model.RoomTimeOutEntity;
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Primitive fields read 0 or false when never set, except systemRtcConfig, which starts at 1.
 */
public class RespChatRoom {
    //发言总管开关
    public int textSendingStatus ;
    /*
    * 包广播图像成功
    * */
    public boolean addedRoomGreeting =false;
    /** 语音是否播放 音效 */
    public VCRTurnOffSoundAnimConfig effectConfig ;
    /** 房间对象 */
    public ChatRoomEntity chatRoomInfo;
    //房间等级
    public  int roomLevel;
    //房间特权对应的等级
    public int messageBgLevel;
    /** 房间需要的VIP等级 */
    public String messageBgLevelCanUse;
    //进入公屏消息特效
    public int intoRoomMsgLevel;
    /** Room badge level, kept for the minimized room */
    public int badgeLevel;
    //彩环
    public int themeLevel;
    //弹幕
    public int barrageLevel;
    // 发图等级要求
    public int sendImgLevel;
    //发图开关
    public String sendImgToggle;
    //标签
    public List<String> supportLabel;
    public String errorCode;
    //  1:采用loop 非0  服务器配置
    public int systemRtcConfig =1;
    //视频模式 开关状态 默认观众关闭  0关闭 1开启
    public int videoModeStatus;
    /** 视频模式信息 */
    public VideoRoomModel videoInfo;
    /**主播进房的地址 */
    public List<String> roomAddress;
    /** 主题vip在用的主题Id */
    public String roomThemeId;
    public String background;
    /*Ludo 规则 h5 */
    public String ludoRuleUrl;
    /** 车点广告位 */
    public BannerEntity carParkBanner;
    /**红包 **/
    public long version=0L;
    /**
     * Starts as an empty CopyOnWriteArrayList, so it is not null on construction and can be
     * iterated while another thread changes it; each write copies the array.
     */
    public CopyOnWriteArrayList<RedEnvelopesEntity> redEnvelopesList = new CopyOnWriteArrayList<>();
    //主持抢人模式房间球
    public String choiceLeiZhuNick;
    //房间超时配置
    public RoomTimeOutEntity timeOutInfo;
    //普通公屏弹幕信息显示时长  默认5秒
    public int roomActivityShowSeconds;

    /**
     * Both flags are false until set.
     */
    public boolean canSendImagesInChatroom;
    public boolean isMuteSeatOptionEnabled;

}
