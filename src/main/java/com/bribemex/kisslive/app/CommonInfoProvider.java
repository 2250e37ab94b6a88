/*
 * Holds process-wide session and configuration state in static fields, most of them filled from
 * the login response by saveLoginInfo. Three setters (setMatchMax, setRingToggle and
 * setUnreadP2PCount) post an EventBus event after storing their value so subscribers can re-read
 * it. Plain field writes notify no one. The tab configuration is saved as JSON in the default MMKV
 * store and decoded again on every getTabConfig call. None of the accessors synchronize, and the
 * two cache maps are created lazily: one on first read, the other on first write.
 */
package com.bribemex.kisslive.app;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.eventbus.EventFriendMatchMaxUpdate;
import com.bribemex.kisslive.eventbus.EventP2PMsgNum;
import com.bribemex.kisslive.eventbus.EventRingToggleChanged;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.RedEnvelopesInfoEntity;
import com.bribemex.kisslive.model.RoomInviteInfoCache;
import com.bribemex.kisslive.model.RoomTempMuteCache;
import com.bribemex.kisslive.model.RoomWheelCommonInfo;
import com.bribemex.kisslive.model.TabConfig;
import com.bribemex.kisslive.model.TreasureBoxEntity;
import com.bribemex.kisslive.net.bean.resp.RelationInfo;
import com.bribemex.kisslive.net.bean.resp.RespClientConfig;
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout;
import com.bribemex.kisslive.net.bean.resp.RespHornPrice;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.util.AppInfoCacheKt;
import com.bribemex.kisslive.util.AppUtil;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommonInfoProvider {

  /**
   * This is a boxed Boolean rather than a boolean, so it can hold null, and unboxing a null in a
   * condition would throw.
   */
  public static Boolean appInBackground = false;
  //是否使用OSS作为图片上传
  public static boolean isOSS = true;
  //oss/yunss上传图片异常
  public static boolean imageCDNError = false;
  //是否使用华为OBS
  public static boolean hwOBS = false;
  public static String isNewUser;                                   //是否是新用户
  public static String isOpenGift;                                  //是否显示注册礼
  public static String guideGiftId;                                 //注册礼物ID字段

  public static boolean isRingToggle;
  public static boolean publicChatRoomToggle;
  public static Map<String, String> publicChatRoom;
  public static Map<String, String> mountParam;                     //骑马/坐车自己的当前装扮信息
  public static Map<String, String> nearbySwitch;                   //显示假的派对，昵称随机   （0不显示，1显示）
  public static Map<String, String> dynamicSwitch;
  public static volatile boolean hasRoomInBackTask = false; // 当前是否有派对切后台等，取消在线任务
  public static volatile boolean isInChatRoom = false;  //当前是否在派对里
  public static String isWhite;             //是否被红包白名单，0否 1是

  public static String joinRoomAction = "";//记录进房的一些操作，例如直播间扭蛋，一些进房就执行任务的事件

  private static String language;   //  各个国家语言字段前缀

  public static String countryId = "9999";
  //当前服务器国家ID
  public static List<RespClientConfig.LevelConfig> userCostLevel;
  public static List<RespClientConfig.LevelConfig> userReceiveLevel;

  /**
   * Defaults to 5 * 60 = 300. setClientHeartTime overwrites it with no range check, so zero or
   * negative values are stored as given.
   */
  public static int CLIENT_HEART_TIME = 5 * 60;
  //心跳
  public static RespHomeAbout respHomeAbout = null; //首页配置

  public static RelationInfo relationInfo;
  //保存用户关系

  public static boolean showRoomGiftTip = false;
  //设置提示语是否发送
  public static boolean isNeedAttentionData = true;
  //判断是否需要查关注数据
  public static boolean accountBanPermission;
  //账号封禁权限
  public static boolean micNoiseCancellationDefaultStatus;

  /**
   * Created by the first putRoomTempMuteCache call, so getRoomTempMuteCacheHashMap returns null
   * until then.
   */
  private static HashMap<String, RoomTempMuteCache> roomTempMuteCacheHashMap;
  //个人临时缓存的禁言缓存

  public static String currentReturnRoomIdWhenHangUp = null;
  //记录当前挂起的派对信息 ，切账号时需要清空

  public static boolean isShowRoomGiftTip = true;  //记录送礼提示弹窗是否主动打开过（一次登录只会展示一次）

  /**
   * Creates the map on first access, so callers always get a non-null map. It returns the shared
   * instance rather than a copy, so callers can add to it directly.
   */
  public static HashMap<String, RoomInviteInfoCache> getRoomInviteInfoCache() {
    if (roomInviteInfoCache == null)
      roomInviteInfoCache = new HashMap<>();
    return roomInviteInfoCache;
  }

  private static HashMap<String, RoomInviteInfoCache> roomInviteInfoCache;
  public static int loudspeakerNum;
  //大喇叭剩余次数

  public static List<String> roomInPkLevelScoreList;
  //派对PK空闲等级
  public static List<String> roomInPkTimeOperationList;
  //派对PK时长
  public static List<String> roomPkPersonNumbersList;
  //派对PK人数
  public static String roomInPkActivityPageUrl;
  //派对PK规则
  public static String roomInPkHelpPageUrl;
  //派对玩法指南

  public static String waitingForJoinLudoRoomId = null;
  //标记等待中加入的派对（切换账号时需清空）

  public static RespHornPrice hornPrice = null;
  //大喇叭价格

  public static BannerEntity nobilitySkip = null;
  //点击爵位会员跳转App内H5
  public static String vipUrl = "";

  //音频采集 Profiles 档位,参照声网 ChatRoom:8;LiveBroadcast: 16
  public static int agoraAudioTypeProfile = 0;
  //音频解码 Profiles 档位,参照声网 ChatRoom:CHATROOM_ENTERTAINMENT: 5
  public static int agoraAudioTypeScenario = 5;

  /**
   * 输入框@人时，防止对齐@人键盘被动收起的临时备份输入框内容
    */
  private static String inputTextBackup = "";
  private static String inputAtBackup = "";
  private static String inputAtUserIdBackup = "";

  public static void setInputTextBackup(String inputTextBackup) {
    CommonInfoProvider.inputTextBackup = inputTextBackup;
  }

  public static String getInputTextBackup() {
    return inputTextBackup;
  }

  public static void setInputAtBackup(String inputAtBackup) {
    CommonInfoProvider.inputAtBackup = inputAtBackup;
  }

  public static String getInputAtBackup() {
    return inputAtBackup;
  }

  public static void setInputAtUserIdBackup(String inputAtUserIdBackup) {
    CommonInfoProvider.inputAtUserIdBackup = inputAtUserIdBackup;
  }

  public static String getInputAtUserIdBackup() {
    return inputAtUserIdBackup;
  }

  /**
   * Caches the value returned by AppUtil. A null or empty result is not cached, so the next call
   * asks AppUtil again.
   */
  public static String getLanguage() {
    if (TextUtils.isEmpty(language)) {
      language = AppUtil.getAppLanguageString();
    }
    return language;
  }

  /**
   * 重置语言类型到当前选定语言
   */
  public static void resetLanguage() {
    // Clearing the cached value first forces getLanguage to reload from AppUtil instead of
    // returning the old prefix.
    language = null;
    getLanguage();
  }

  public static boolean transferPermissions;//转账权限
  public static String transferHandlingFeePercentage;//转账手续费百分点
  public static int transferMinimumAmount;//最低转账规定/公会转账最低规定

  public static String incomePageIsShow;//是否显示收益界面
  public static String incomePageTurnGoldButton;//兑换金币按钮
  public static String incomePageTurnDiamondsButton;//兑换钻石按钮
  public static String incomePageWithdrawalButton;//提现按钮

  public static RoomWheelCommonInfo wheelCommonInfo;

  public static String isJoinFirstRecharge;

  public static Map<String, String> firstRechargeChatRoomIcon;

  public static int maxInterestsLength;

  public static int maxPurposesLength;

  public static Map<String, Map<String, String>> userInfoInterests;//用户信息的感兴趣项

  public static Map<String, Map<String, String>> userInfoPurpose;//用户信息的来此目的共性

  public static TreasureBoxEntity treasureBox;

  public static List<String> cacheSelectedSeatUserIds;

  public static String dynamicPublishCache;

  //缓存上次成功登录NIM的IDCARD（手机号/卡号）
  public static String cacheNIMId;

  //缓存上次成功登录NIM的密码
  public static String cacheNIMPwd;

  //派对参数的记录
  public static RespLogin.LoginRoomInfo selfRoomInfo;

  /**
   * A value of -1 means nothing has been set yet. saveLoginInfo replaces it with the value from
   * the login response.
   */
  private static int matchMax = -1;

  /**
   * The field is written before the event is posted, so a subscriber that reads getMatchMax in its
   * handler sees the new value.
   */
  public static void setMatchMax(int matchMax) {
    CommonInfoProvider.matchMax = matchMax;
    EventBus.getDefault().post(new EventFriendMatchMaxUpdate());
  }

  public static int getMatchMax() {
    return matchMax;
  }

  public static void setRingToggle(boolean fallRingToggle) {
    CommonInfoProvider.isRingToggle = fallRingToggle;
    EventBus.getDefault().post(new EventRingToggleChanged());
  }

  /**
   * unreadP2PCount is public, and writing it directly skips this event. Use this setter when
   * listeners must refresh.
   */
  public static void setUnreadP2PCount(int unreadCount) {
    unreadP2PCount = unreadCount;
    EventBus.getDefault().post(new EventP2PMsgNum());
  }

  public static int getUnreadP2PCount() {
    return unreadP2PCount;
  }

  public static int unreadP2PCount = 0;

  public static boolean isFromRoomGuide = false;

  public static String messageIdentityId = "";

  public static int nobilityReward;

  /**
   * These two methods pass straight through to AppInfoCacheKt; this class keeps no copy of the
   * mount list.
   */
  public static List<DressEntity> getAttireMountConfig() {
    return AppInfoCacheKt.getHorseAnimationInfoCache();
  }

  public static void setAttireMountConfigInfo(List<DressEntity> selectedAttireMountList) {
    AppInfoCacheKt.setHorseAnimationInfoCache(selectedAttireMountList);
  }

  public static void saveMountParam(Map<String, String> map) {
    mountParam = map;
  }

  public static void saveRelationInfo(RelationInfo info) {
    relationInfo = info;
  }

  public static void setClientHeartTime(int heartTime) {
    CLIENT_HEART_TIME = heartTime;
  }

  public static RedEnvelopesInfoEntity redEnvelopesInfo;

  /**
   * Expects a non-null info, since every assignment dereferences it. Each string flag becomes true
   * only for exactly "1", so null, "0" or any other value gives false. Fields not assigned here
   * keep their values from earlier logins.
   */
  public static void saveLoginInfo(RespLogin info) {
    DebugLog.e("ABSOGQPXMHQMPPD", "_");
    DebugLog.e("ABSOGQPXMHQMPPD", "CommonInfoProvider : saveLoginInfo -->");
    treasureBox = info.treasureBox;
    maxInterestsLength = info.maxInterestsLength;
    maxPurposesLength = info.maxPurposesLength;
    isJoinFirstRecharge = info.isJoinFirstRecharge;
    firstRechargeChatRoomIcon = info.firstRechargeChatRoomIcon;
    incomePageIsShow = info.incomePageIsShow;
    incomePageTurnGoldButton = info.incomePageTurnGoldButton;
    incomePageTurnDiamondsButton = info.incomePageTurnDiamondsButton;
    incomePageWithdrawalButton = info.incomePageWithdrawalButton;
    nearbySwitch = info.nearbySwitch;
    dynamicSwitch = info.dynamicSwitch;
    isNewUser = info.isNewUser;
    isOpenGift = info.isOpenGift;
    guideGiftId = info.guideGiftId;
    isRingToggle = "1".equals(info.isRingToggle);
    publicChatRoomToggle = "1".equals(info.publicChatRoomToggle);
    publicChatRoom = info.publicChatRoom;
    isWhite = info.isWhite;
    accountBanPermission = "1".equals(info.isLockUserGm);
    selfRoomInfo = info.roomInfo;
    Gson gson = new Gson();
    // Stored as JSON under "mainTabConfig". A null tabConfig is written as the JSON text null.
    MMKV.defaultMMKV().encode("mainTabConfig", gson.toJson(info.tabConfig));

    loudspeakerNum = info.loudspeakerNum;
    // Called last so that EventFriendMatchMaxUpdate is posted only after all the other login
    // fields have been stored.
    setMatchMax(info.matchMax);
  }

  public static TabConfig getTabConfig() {
    // Parses the stored JSON on every call and returns a new object. When nothing was saved, the
    // empty default makes Gson return null, and a stored null gives the same result.
    return new Gson().fromJson(MMKV.defaultMMKV().decodeString("mainTabConfig", ""), TabConfig.class);
  }

  public static void putRoomTempMuteCache(String userId, RoomTempMuteCache cache) {
    if (roomTempMuteCacheHashMap == null) {
      roomTempMuteCacheHashMap = new HashMap<>();
    }
    roomTempMuteCacheHashMap.put(userId, cache);
  }

  /**
   * Does nothing when no mute entry was ever put, because only putRoomTempMuteCache creates the
   * map.
   */
  public static void removeRoomTempMuteCache(String userId) {
    if (roomTempMuteCacheHashMap != null) {
      roomTempMuteCacheHashMap.remove(userId);
    }
  }

  /**
   * Returns the live map, or null before the first put, so callers must check for null.
   */
  public static HashMap<String, RoomTempMuteCache> getRoomTempMuteCacheHashMap() {
    return roomTempMuteCacheHashMap;
  }

}
