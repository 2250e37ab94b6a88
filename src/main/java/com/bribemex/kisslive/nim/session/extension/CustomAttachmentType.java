/*
 * Declares the integer codes that tag each kind of custom chat or room message. They are interface
 * fields, so they are implicitly public static final, and implementing classes and callers read
 * them directly. No two constants share a value, so all of them could be case labels in one
 * switch, and reusing a value would stop such a switch from compiling. The values are grouped
 * loosely by feature, not sorted, and negative codes sit beside the positive ones.
 */
package com.bribemex.kisslive.nim.session.extension;

/**
 * 自定义消息类型
 */
public interface CustomAttachmentType {

    /**
     * Declaration order does not follow numeric order, and the codes from 296 up to 323 are spread
     * across the whole list, so check every value before picking a new one.
     */
    int NEW_UP_SEAT_REQUEST = 301;
    int CHAT_ROOM_QUEUE_DATA_UPDATE = 302;
    int userExt = 300;
    int roomAdminChange = 298;
    int roomClosed = 296;
    int roomSendPermissionsChange = 299;
    /**
     * The negative codes are -100 and -101 here, plus -1 to -4 further down, and they stand apart
     * from the positive range.
     */
    int ErrorType = -100;
    int P2PReSendMsg = -101;
    int gift = 10; //礼品
    int burstGiftView = 258; //爆炸礼物动画 消息样式使用布局view
    int burstGoldReachesTheStandard = 257;
    int giftGroup = 40; //赠送整套礼物
    int dynamicShare = 116; // 动态分享
    int imageMixed = 253;
    int friendMatchGreet = 117;
    int sweetGreet = 118;
    int emoji = 61;
    int streamer = 41;
    int magicGift = 12; //广播球
    int p2pGift = 8; //悄悄送礼
    int inviteMic = 81;
    int inviteMicResult = 82;
    int chatRoomBackground = 78;
    int chatRoomRank = 79;
    int rocketAnim = 288; //火箭动效
    int rocketAnimResult = 289;
    int sudGameRoomId = 290; //多人娱乐rumId
    int sudGameClosed = 291; //多人娱乐下掉房间
    int roomAnnouncementUpdate = 90;
    int roomCoverUpdate = 91;
    int roomNameUpdate = 110;
    int micMute = 112; //静音提示
    int roomInvite = 111;
    int roomUserKickOut = 231; //踢人
    int roomUserBan = 232; //禁言
    int roomUserMuteMessage = 230;
    int ChatRoomDial = 39;//抽奖
    int roomShare = 113;
    int userShare = 114;
    int webShare = 115;
    int storeGiveAway = 287;  //赠送商店

    int strangerSettingTip = -2; // 设置陌生人兴趣 message type = -2 tip
    int helloCount = -4; //打招呼消息撤回计数


    int beRejected = -3; //被拒绝
    int relationFeedBack = 256;
    int relationInvite = 254;

    int gurBanAnimation = 273; //小电影动画
    /**
     * 游戏相关
     */
    int gameWheelStage = 200;  //游戏orpk第一阶段
    int gameWheelCancel = 201; //游戏or pk 取消
    int gameWheelMorePlayerWantJoin = 202;//游戏orpk swap弹框
    int gameWheelWinner = 203; //游戏结束得胜者

    /**
     * 红包推送
     */
    int redEnvelopesAdd = 210;
    int redEnvelopesRemove = 211;
    int redEnvelopesReceive = 212; //领取红包 飘窗
    /**
     * Codes 215 to 222 run consecutively, one for each room-level attribute, starting with the
     * room level itself at 215.
     */
    int roomLevelUpdate = 215; //房间等级
    int roomBadgeLevelUpdate = 216;//房间徽章等级
    int roomMessageBgLevelUpdate = 217;//消息气泡等级
    int roomIntoMessageUpdate = 218;//进房欢迎语等级
    int roomThemeLevelUpdate = 219; //房间皮肤等级
    int roomBarrageLevelUpdate = 220; //弹幕等级;
    int roomParkingLotUpdate = 221;//房间停车场等级
    int roomSeatNumUpdate = 222; //房间麦位数

    /**
     * 游戏邀请
     */
    int chatMessageDominoInvite = 260;
    int roomDominoInvite = 261;
    int chatMessageNewLudoInvite = 267;
    int roomNewLudoInvite = 266;
    int chatMessageUmoInvite = 282;
    int roomUmoInvite = 281;

    int roomTypeChanged = 240; //房间类型改变

    int dominoSettlement = 262;
    int dominoGameFailed = 263;
    /**
     * 主题相关
     */
    int roomThemeChanged = 264;
    /**
     * Ludo相关
     */
    int roomLudoFinish = 251;
    int roomLudoInvite = 252;
    /**
     *Billiards
     */
    int roomPlayingGameEntrance= 268;
    int roomBilliardsInvite = 269;
    int chatMessageBilliardsInvite = 270;
    /**
     *baloot
     */
    int roomBalootInvite = 293;
    /**
     * 多人房间消息
     */
    int redEnvelopeRain = 271;//多人房间红包雨
    int redEnvelopeRainStreamer = 272;

    int NEW_GIFT = 305;//新礼物消息



    int NEW_MAGIC_GIFT = 304;//新抽奖礼物消息

    int MATCH_GAME = 322; //对战游戏
    int ROOM_GIFT_RAIN = 320; //礼物雨


    /**
     * 多人房间 视频模式
     */
    int VCR_VIDEO_MODE_ON_OFF = 314; // 视频模式的开启与关闭通知

    int VCR_VIDEO_MODE_VIDEO_PLAY_STATUS_CHANGED = 313; // 对方视频播放状态改变

    int VCR_VIDEO_MODE_ADD_DEL_VIDEO = 312; // 视频添加/删除

    int VCR_CLEAR_MSG_LIST = 310; // 清空消息列表

    int VCR_MEMBER_LEAVE = 308; // 其他用户离开房间

    int VCR_LOCAL_MIC_MUTE = 316;  // 麦克风静音状态改变

    int VCR_TURNOFF_SOUND_ANIM = 315; // 关闭拍一拍的音效

    int ACTIVE_SHARE = 323; //活动分享


    int transferFeedBack = 283;  // 转账消息 自定义类型

    int sVipChanged = 284;  //升级成svip


    int sVipLevelChanged = 286;  //svip 等级变化


    int roomLiarsMasterInvite = 318; //谎言大师
    int roomSnakesInvite = 317;
    int roomMonsterInvite = 319; //怪物


    int roomClobberInvite = 321;

    int unknown = -1;


}
