/*
 * Turns IM server push notifications into local account state, UI events and dialogs. NIM custom
 * notifications arrive through commandObserver and pass handleCustomMessage and parseSystemNotice;
 * only those from account "00000000" are parsed into a SystemNoticeMsgEntity. Tencent IM custom
 * messages reach the same handler through parseTimNotice when their JSON type is 306.
 * handlerSystemMessage branches on msgType to update UserAccountProvider, CommonInfoProvider,
 * RoomDataCenter or MMKV, post EventBus events, show or defer dialogs, or upload log files. The
 * NIM observers act only after registerObservers(true) runs while NIM is the active backend.
 */
package com.bribemex.kisslive.nim;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dranovel.other.utils.SimpleFileTools;
import cn.dranovel.other.utils.SimpleZipTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventAnimationDownloadAdd;
import com.bribemex.kisslive.eventbus.EventAttentionRoomTip;
import com.bribemex.kisslive.eventbus.EventBagNewProp;
import com.bribemex.kisslive.eventbus.EventBaiShunPaySuccessed;
import com.bribemex.kisslive.eventbus.EventCrystalUpdate;
import com.bribemex.kisslive.eventbus.EventDiamondIncomeUpdate;
import com.bribemex.kisslive.eventbus.EventDiamondUpdate;
import com.bribemex.kisslive.eventbus.EventDismissPKInviteRedPoint;
import com.bribemex.kisslive.eventbus.EventFirstPayConsume;
import com.bribemex.kisslive.eventbus.EventGlobalEmergencyPopUpWindow;
import com.bribemex.kisslive.eventbus.EventGoldUpdate;
import com.bribemex.kisslive.eventbus.EventGuidePopupEntrance;
import com.bribemex.kisslive.eventbus.EventHkysPaySuccessed;
import com.bribemex.kisslive.eventbus.EventInviteClubReply;
import com.bribemex.kisslive.eventbus.EventInviteRoomOnlineCircleMembersGoHome;
import com.bribemex.kisslive.eventbus.EventLoudSpeakerNumUpdate;
import com.bribemex.kisslive.eventbus.EventMainExit;
import com.bribemex.kisslive.eventbus.EventMakeFriendsSuccess;
import com.bribemex.kisslive.eventbus.EventMedalGet;
import com.bribemex.kisslive.eventbus.EventNIMUpdate;
import com.bribemex.kisslive.eventbus.EventNobilityUpdate;
import com.bribemex.kisslive.eventbus.EventPKR2RInvitationDeclined;
import com.bribemex.kisslive.eventbus.EventReceiveDialog;
import com.bribemex.kisslive.eventbus.EventRefreshIdentityId;
import com.bribemex.kisslive.eventbus.EventRefreshMeFamilyImage;
import com.bribemex.kisslive.eventbus.EventRefreshRelationInfo;
import com.bribemex.kisslive.eventbus.EventRoomAttentionOrJoinUpdate;
import com.bribemex.kisslive.eventbus.EventSVipLevelChanged;
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus;
import com.bribemex.kisslive.eventbus.EventShowLotteryDialog;
import com.bribemex.kisslive.eventbus.EventTabMeViewStateRefresh;
import com.bribemex.kisslive.eventbus.EventVipInfoUpdate;
import com.bribemex.kisslive.eventbus.EventVipLevelUpdate;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.Horn;
import com.bribemex.kisslive.model.SystemNoticeMsgEntity;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.navigate.NavUtil;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RelationInfo;
import com.bribemex.kisslive.net.bean.resp.RespProfile;
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.data.RoomMemberCache;
import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.observer.RoomActionBarListener;
import com.bribemex.kisslive.room.observer.RoomDataObserver;
import com.bribemex.kisslive.room.observer.RoomSeatDataListener;
import com.bribemex.kisslive.room.observer.RoomTopInfoListener;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity;
import com.bribemex.kisslive.ui.activity.LoginActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity;
import com.bribemex.kisslive.ui.activity.ProfileSettingActivity;
import com.bribemex.kisslive.ui.activity.SelectCountryActivity;
import com.bribemex.kisslive.ui.activity.SplashActivity;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider;
import com.bribemex.kisslive.ui.widget.dialog.GetTaskRewardDialog;
import com.bribemex.kisslive.ui.widget.dialog.RingMatchingDialog;
import com.bribemex.kisslive.util.ActivityCollector;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.FileUtil;
import com.bribemex.kisslive.util.HornHelper;
import com.bribemex.kisslive.util.QueuePerformer;
import com.bribemex.kisslive.util.StackPerformer;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.SudUtilsKt;
import com.bribemex.kisslive.util.TopLevelKt;
import com.bribemex.kisslive.util.UploadUtil;
import com.bribemex.kisslive.util.ViewUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.misc.MiscService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide dispatcher reached through get(). The observers are instance fields, so registering
 * and unregistering must go through the same instance for NIM to match the observer objects.
 */
public class IMMsgDispatcher {

    /**
     * Lazily created singleton, set on the first get() and kept for the life of the process.
     */
    private static IMMsgDispatcher instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IMMsgDispatcher get() {
        if (instance == null) {
            instance = new IMMsgDispatcher();
        }
        return instance;
    }

    // -----------------------------网易云信 start----------------------------------

    /**
     * 在线状态观察者
     */
    private final Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        // NIM calls this on each login state change; it logs the state and turns a permanent
        // logout caused by a ban or a kick-out into an app exit event.
        @Override
        public void onEvent(StatusCode status) {
            // A null status carries nothing to act on, so it is dropped before the logging below
            // reads status.getValue().
            if (status == null) {
                return;
            }

            DebugLog.e("MNPUJOYESZWSQOU", "_");

            DebugLog.e("MNPUJOYESZWSQOU", "_");

            // The readable description comes from getIMStatusCodeEnumDesc, and the numeric code is
            // the SDK's own value for the status.
            DebugLog.e("MNPUJOYESZWSQOU", "observeOnlineStatus --> " +
                    "status = " + IMMsgDispatcher.getIMStatusCodeEnumDesc(status) + ", " +
                    "code = " + status.getValue());

            // Only states after which the SDK will not log in again by itself need app action;
            // recoverable states such as NET_BROKEN or CONNECTING fall through and only produce
            // the log lines above.
            if (status.wontAutoLogin()) {
                // A server ban posts EventMainExit with tag 1 and the localized banned-account
                // text, so the receiver can show why the user was signed out.
                if (status == StatusCode.FORBIDDEN) {
                    EventMainExit eventMainExit = new EventMainExit();
                    eventMainExit.tag = 1;
                    eventMainExit.exitReason = AppApplication.mContext.getResources().getString(R.string.account_banned);
                    EventBus.getDefault().post(eventMainExit);
                } else if (status == StatusCode.KICKOUT || status == StatusCode.KICK_BY_OTHER_CLIENT) {
                    // Both kick-out variants build the same tag 1 event with the
                    // logged-on-another-device text; other non-auto-login states such as PWD_ERROR
                    // post nothing.
                    EventMainExit eventMainExit = new EventMainExit();
                    eventMainExit.tag = 1;
                    eventMainExit.exitReason = AppApplication.mContext.getResources().getString(R.string.logged_another_device);
                    EventBus.getDefault().post(eventMainExit);
                }
            }
        }
    };

    /**
     * 云信用户信息更新通知回调
     */
    private Observer<List<NimUserInfo>> userInfoUpdateObserver = new Observer<List<NimUserInfo>>() {
        // Passes the list of updated NIM user profiles straight to ImUserInfoManager, which holds
        // the cached user info for the IM layer.
        @Override
        public void onEvent(List<NimUserInfo> imUserInfoList) {
            ImUserInfoManager.INSTANCE.setUserInfoNim(imUserInfoList);
        }
    };

    /**
     * 系统消息回调监听(uid 00000000)
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        // Entry point for every NIM custom notification; it logs the event and hands it to
        // handleCustomMessage, which does the null check and filtering.
        @Override
        public void onEvent(CustomNotification message) {
            DebugLog.e("SBRGYUZHNCOXFDNR", "_");
            DebugLog.e("SBRGYUZHNCOXFDNR", "【云信】收到1条系统通知消息 -->");
            // Sender and raw content are logged only when debug logging is on, so payloads are not
            // printed in normal builds.
            if (DebugLog.logIsOpen) {
                DebugLog.e("SBRGYUZHNCOXFDNR", "getFromAccount = " + message.getFromAccount());
                DebugLog.e("SBRGYUZHNCOXFDNR", "getContent = " + message.getContent());
            }
            handleCustomMessage(message);
        }
    };

    /**
     * Pass true to attach the three NIM observers and false to detach them, since the flag is
     * forwarded as the SDK's register argument. When IMManager reports a backend other than NIM,
     * nothing is registered and this call does nothing.
     */
    public void registerObservers(boolean observer) {
        // Calling NIMClient services while NIM is not the active IM backend is avoided by this
        // guard.
        if (IMManager.INSTANCE.isNIM()) {
            // 系统消息监听
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, observer);

            // 监听云信用户信息更新通知
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoUpdateObserver, observer);

            // 网易云在线状态改变
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, observer);
        }
    }

    // -----------------------------网易云信 end----------------------------------

    // -----------------------------腾讯云信 start----------------------------------

    /**
     * 腾讯云信系统消息监听
     *
     * @param message 自定义消息
     */
    public boolean parseTimNotice(V2TIMMessage message) {
        // Returns true only when the message is a custom element whose JSON has "type" 306 and a
        // "data" key, meaning it was taken as a system notice. For example
        // {"type":306,"data":"{...}"} returns true even if the inner parse fails, while
        // {"type":305,...}, a text message or an empty payload returns false so the caller can
        // process the message another way.
        try {
            if (message == null) {
                return false;
            }

            // Non-custom elements (text, image and others) cannot carry a system notice and are
            // left to the caller.
            if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return false;
            }

            V2TIMCustomElem v2TIMCustomElem = message.getCustomElem();
            // A null or zero-length byte array skips parsing and ends at the final return false.
            if (v2TIMCustomElem.getData() != null && v2TIMCustomElem.getData().length != 0) {
                // The custom element's bytes are decoded with the platform default charset and
                // parsed as a fastjson object; malformed JSON throws and is caught by the outer
                // handler, which returns false.
                JSONObject jsonObject = JSON.parseObject(new String(v2TIMCustomElem.getData()));

                // Both keys must be present and type must equal 306; getIntValue yields 0 for a
                // missing or non-numeric type, which also fails the check.
                if (jsonObject.containsKey("type") &&
                        jsonObject.containsKey("data")
                        && (jsonObject.getIntValue("type") == 306)) {

                    DebugLog.e("SBRGYUZHNCOXFDNR", "_");
                    DebugLog.e("SBRGYUZHNCOXFDNR", "【腾讯】收到1条系统通知消息 -->");
                    if (DebugLog.logIsOpen) {
                        DebugLog.e("SBRGYUZHNCOXFDNR", "json = " + jsonObject.toString());
                    }

                    // The inner try keeps a bad "data" payload from reaching the outer catch, so a
                    // recognized 306 message is still reported as consumed.
                    try {
                        // The "data" value is itself a JSON string that Gson maps onto the same
                        // entity type the NIM path uses, so both IM backends share
                        // handlerSystemMessage.
                        SystemNoticeMsgEntity systemNoticeMsgEntity = GsonManager.parseJson2Bean(jsonObject.getString("data"), SystemNoticeMsgEntity.class);

                        if (systemNoticeMsgEntity != null) {
                            DebugLog.e("SBRGYUZHNCOXFDNR", "解析系统通知消息成功 -->");
                        }

                        // Called even when parsing produced null; handlerSystemMessage ignores a
                        // null entity.
                        handlerSystemMessage(systemNoticeMsgEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.e("SBRGYUZHNCOXFDNR", "解析系统通知消息失败(内) --> e = " + e.getMessage());
                    }
                    // Returning true tells the caller this message was a system notice and should
                    // not be processed further as chat content.
                    return true;
                } else {
                    return false;
                }

            }

            return false;
        } catch (Exception e) {
            // Any exception outside the inner parse, such as from JSON.parseObject, is logged and
            // the message is reported as not handled.
            e.printStackTrace();
            DebugLog.e("SBRGYUZHNCOXFDNR", "解析系统通知消息失败(外) --> e = " + e.getMessage());
            return false;
        }
    }

    /**
     * Maps a NIM StatusCode to a Chinese description for logs, as used by the online status
     * observer; a null input gives the string "null".
     */
    public static String getIMStatusCodeEnumDesc(StatusCode statusCodeEnum) {
        if (statusCodeEnum == null) {
            return "null";
        }
        // Each case returns immediately, so there is no fall-through between statuses.
        switch (statusCodeEnum) {
            case INVALID:
                return "未定义";
            case UNLOGIN:
                return "未登录/登录失败";
            case NET_BROKEN:
                return "网络连接已断开";
            case CONNECTING:
                return "正在连接服务器";
            case LOGINING:
                return "正在登录中";
            case SYNCING:
                return "正在同步数据，登录成功后开始同步";
            case LOGINED:
                return "已成功登录";
            case KICKOUT:
                return "被其他端的登录踢掉 (将无法自动登录)";
            case KICK_BY_OTHER_CLIENT:
                return "被同时在线的其他端主动踢掉 (将无法自动登录)";
            case FORBIDDEN:
                return "被服务器禁止登录 (将无法自动登录)";
            case VER_ERROR:
                return "SDK版本错误 (将无法自动登录)";
            case PWD_ERROR:
                return "云信IM账号(accid)或Token错误 (将无法自动登录)";
            case DATA_UPGRADE:
                return "数据升级 (将无法自动登录)";
            case LOGOUT:
                return "主动退出";
            case NEED_RECONNECT:
                return "需要重连";
            case NEED_CHANGE_LBS:
                return "需要更新LBS";
            // Status values not listed above, including any the SDK adds later, map to the generic
            // "client does not recognize" text instead of failing.
            default:
                return "客户端不识别";
        }

    }

    // -----------------------------腾讯云信 end----------------------------------

    /**
     * 处理系统消息
     */
    private void handlerSystemMessage(SystemNoticeMsgEntity message) {
        // Applies one parsed system notice, dispatched by its string msgType; exactly one branch
        // runs per message and an unknown or empty type does nothing. Most branches write the new
        // value into a shared store first and then post an EventBus event, so subscribers reading
        // the store on the event see the updated value.
        if (message == null) {
            return;
        }
        // An empty msgType makes the whole chain a no-op, since no branch could match.
        if (!TextUtils.isEmpty(message.msgType)) {
            // Types "12" and "303" share one handler that stores the new cost level and notifies
            // VIP level listeners.
            if (TextUtils.equals(message.msgType, "12") || TextUtils.equals(message.msgType, "303")) {
                if (!TextUtils.isEmpty(message.curCostLevel)) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric level, for
                    // example "3a"; nothing in this method catches it, so it propagates to the
                    // caller (parseSystemNotice or parseTimNotice), which catches and logs it.
                    UserAccountProvider.instance().setCostLevel(Integer.parseInt(message.curCostLevel));
                    EventBus.getDefault().post(new EventVipLevelUpdate());
                }
            } else if (TextUtils.equals(message.msgType, "285")) {

                DebugLog.e("UWKINFCLNQIS", "_");
                DebugLog.e("UWKINFCLNQIS", "收到SVIP变更消息（285） -->");
                DebugLog.e("UWKINFCLNQIS", "hasDynamicAvatarPermission = " + message.hasDynamicAvatarPermission);


                // Both the dynamic avatar permission and the new SVIP level are stored before
                // EventSVipLevelChanged is posted, so listeners read consistent values.
                UserAccountProvider.instance().setHasDynamicAvatarPermission(message.hasDynamicAvatarPermission);
                UserAccountProvider.instance().setSVipLevel(message.newSvipLevel);

                EventBus.getDefault().post(new EventSVipLevelChanged());
            } else if (TextUtils.equals(message.msgType, "13")) {
                // Nobility and its expiry are stored together; two events follow, one for nobility
                // views and EventNIMUpdate for views that refresh from the IM user info.
                UserAccountProvider.instance().setNobility(message.nobility);
                UserAccountProvider.instance().setNobilityExpire(message.nobilityExpire);
                EventBus.getDefault().post(new EventNobilityUpdate());
                EventBus.getDefault().post(new EventNIMUpdate());
            } else if (TextUtils.equals(message.msgType, "23")) {
                // totalDiamond replaces the stored balance rather than adding to it.
                UserAccountProvider.instance().setDiamond(message.totalDiamond);
                EventBus.getDefault().post(new EventDiamondUpdate());
            } else if (TextUtils.equals(message.msgType, "16")) {
                // The income amount travels in the event itself and is not written to
                // UserAccountProvider.
                EventBus.getDefault().post(new EventDiamondIncomeUpdate(message.diamondIncome));
            }

            //头像框
            else if (TextUtils.equals(message.msgType, "120")) {
                // Head, mount and pop dress objects replace the stored ones; no event is posted,
                // so views pick them up on their next read.
                UserAccountProvider.instance().setHeadDress(message.headDress);
                UserAccountProvider.instance().setHorseDress(message.horseDress);
                UserAccountProvider.instance().setPopDress(message.popDress);

                // In debug builds a toast shows the file extension of the head-dress and mount
                // animation URLs, skipping whichever is null.
                if (DebugLog.logIsOpen) {
                    StringBuffer stringBuffer = new StringBuffer();
                    if (message.headDress != null) {
                        stringBuffer.append("头像框格式 = " + SimpleFileTools.getExtensionName(message.headDress.headerDressAnimationUrl));
                    }
                    if (message.horseDress != null) {
                        stringBuffer.append(", 坐骑格式 = " + SimpleFileTools.getExtensionName(message.horseDress.animationUrl));
                    }
                    DebugLog.showDebugToast(stringBuffer.toString());
                }
            }

            //新增道具
            else if (TextUtils.equals(message.msgType, "130")) {
                try {
                    // getUser() may return null; the try swallows the resulting exception, but the
                    // two refresh events below are posted either way.
                    UserAccountProvider.instance().getUser().isShowNewProp = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBagNewProp());
                EventBus.getDefault().post(new EventTabMeViewStateRefresh());
            }

            //新任務
            else if (TextUtils.equals(message.msgType, "136")) {
                try {
                    // Same pattern: the flag is written when a user exists, and the Me tab refresh
                    // is posted regardless.
                    UserAccountProvider.instance().getUser().isShowNewTask = message.isShowNewTask;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventTabMeViewStateRefresh());
            }

            //新訪客
            else if (TextUtils.equals(message.msgType, "131")) {
                try {
                    // The new visitor count replaces the stored one; a missing user only skips the
                    // write.
                    UserAccountProvider.instance().getUser().newVisitorsNum = message.newVisitorsNum;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventTabMeViewStateRefresh());
            }

            //关注房间提示
            else if (TextUtils.equals(message.msgType, "132")) {
                EventBus.getDefault().post(new EventAttentionRoomTip());
            }

            //交友成功
            else if (TextUtils.equals(message.msgType, "133")) {
                // The friend's userId travels in the event; no local state changes here.
                EventBus.getDefault().post(new EventMakeFriendsSuccess(message.userId));
            }
            //首充
            else if (TextUtils.equals(message.msgType, "24")) {
                // An optional server-supplied toast text is shown in a long toast only when
                // non-empty.
                if (!TextUtils.isEmpty(message.toast)) {
                    TopLevelKt.toastLongNow(message.toast);
                }

                // Clearing isJoinFirstRecharge to null drops the cached first-recharge state so it
                // is read again from its source the next time it is needed.
                CommonInfoProvider.isJoinFirstRecharge = null;
                EventBus.getDefault().post(new EventFirstPayConsume());

                // The extra receive dialog event is posted only when AppUtil.isChuanYin() is true.
                if (AppUtil.isChuanYin()) {
                    EventBus.getDefault().post(new EventReceiveDialog());
                }
            }

            //修改头像
            else if (TextUtils.equals(message.msgType, "134")) {
                try {
                    // Updates the cached avatar URL and posts EventNIMUpdate so IM views redraw; a
                    // null user only skips the write.
                    UserAccountProvider.instance().getUser().headImg = message.headImg;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventNIMUpdate());
            }

            //水晶变更
            else if (TextUtils.equals(message.msgType, "137")) {
                // The crystal balance is replaced with the pushed value before the update event.
                UserAccountProvider.instance().setCrystal(message.crystal);
                EventBus.getDefault().post(new EventCrystalUpdate());
            }

            //金币变更
            else if (TextUtils.equals(message.msgType, "141")) {
                // Compares with the balance stored before the overwrite below: pushed gold 500
                // against a stored 300 posts both payment-success events, while 200 against 300
                // posts only EventGoldUpdate. This comparison must stay before setGold.
                if (message.gold > UserAccountProvider.instance().getGold()) {
                    EventBus.getDefault().post(new EventHkysPaySuccessed());
                    EventBus.getDefault().post(new EventBaiShunPaySuccessed());
                }
                UserAccountProvider.instance().setGold(message.gold);
                EventBus.getDefault().post(new EventGoldUpdate());
            }

            //加入工会
            else if (TextUtils.equals(message.msgType, "138")) {
                // The club join status is applied only when the notice is for the room currently
                // held by RoomDataCenter; notices for other rooms are dropped.
                if (TextUtils.equals(message.roomId, RoomDataCenter.getInstance().getRoomId())) {
                    try {
                        // getRoomInfo() may be null outside a room, which the catch absorbs,
                        // skipping both the event and the toast.
                        RoomDataCenter.getInstance().getRoomInfo().isJoinClub = message.status;
                        EventBus.getDefault().post(new EventRoomAttentionOrJoinUpdate());
                        // Status "1" shows the joined-club toast; any other value, including null,
                        // shows the removed-from-club toast.
                        if ("1".equals(message.status)) {
                            TopLevelKt.toast(R.string.be_join_club);
                        } else {
                            TopLevelKt.toast(R.string.be_remove_club);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //关注房间
            else if (TextUtils.equals(message.msgType, "139")) {
                // Room attention is likewise applied only to the current room, and errors are
                // silently ignored.
                if (TextUtils.equals(message.roomId, RoomDataCenter.getInstance().getRoomId())) {
                    try {
                        RoomDataCenter.getInstance().getRoomInfo().isAttentionRoom = message.status;
                        EventBus.getDefault().post(new EventRoomAttentionOrJoinUpdate());
                    } catch (Exception e) {
                    }
                }
            }

            else if (TextUtils.equals(message.msgType, "135")) {

            }

            //动画预下载
            else if (TextUtils.equals(message.msgType, "140")) {
                // The download list is handed to subscribers in the event; the download itself
                // happens elsewhere.
                EventBus.getDefault().post(new EventAnimationDownloadAdd(message.downloadList));
            }

            //绑定俱乐部邀请
            else if (TextUtils.equals(message.msgType, "142")) {
                // Shows a non-dismissible invite dialog whose buttons call the club invitation
                // API.
                showRoomClubBeInvite(message.name, message.joinClubId);
            }

            //俱乐部邀请回复
            else if (TextUtils.equals(message.msgType, "143")) {
                try {
                    // Builds a toast from the accept or refuse template by replacing ${userName};
                    // in right-to-left layouts each "*" in the name becomes "x" first. A null name
                    // throws inside the try and the rest of this branch is skipped.
                    TopLevelKt.toast(("1".equals(message.inviteStatus) ? AppApplication.mContext.getString(R.string.someone_accept_club_invitation) : AppApplication.mContext.getString(R.string.someone_refuse_club_invitation)).replace("${userName}", ViewUtil.isRtl() ? message.name.replace("*","x") : message.name));

                    // Posted before the member update below, so subscribers get the reply even
                    // when the inviter's room has no cached member for that user.
                    EventBus.getDefault().post(new EventInviteClubReply(message.userId, message.inviteStatus));

                    String roomId = RoomDataCenter.getInstance().getRoomId();
                    // The member is looked up in the current room's cache; only an accepted invite
                    // for a cached member changes roles.
                    RoomUser roomUser = RoomMemberCache.getInstance().getMember(roomId, message.userId);
                    if (roomUser != null && "1".equals(message.inviteStatus)) {
                        roomUser.setRole(RoomUser.RoleType.MEMBER.getValue());
                        // The updated member is stored under the notice's roomId, which may differ
                        // from the current roomId used for the lookup.
                        RoomMemberCache.getInstance().putNormalMember(message.roomId, roomUser);

                        // After the role change the room's top user list is rebuilt so the new
                        // member role is reflected there.
                        RoomDataCenter.getInstance().updateRoomTopUserList();

                        // Every registered seat listener is told the member changed so seat views
                        // redraw with the new role; the source string identifies the caller in the
                        // listener.
                        ArrayList<RoomSeatDataListener> roomSeatDataListener = RoomDataObserver.getInstance().getSeatDataListener();
                        if (!roomSeatDataListener.isEmpty()) {
                            for (int i = 0; i < roomSeatDataListener.size(); i++) {
                                roomSeatDataListener.get(i).onSeatUserChange("RoomDataCenter:changeOnSeatUserRoleChange", roomUser, false);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
            //麦上全房下麦
            else if (TextUtils.equals(message.msgType, "144")) {
                // The mic is turned off only for the current room; the reason string is passed to
                // the controller with the state change.
                if (TextUtils.equals(message.roomId, RoomDataCenter.getInstance().getRoomId())) {
                    RoomDataCenter.getInstance().getController().changeMineMicState("收到自定义通知(144)全房下麦", false);
                }

            }
            //获取RING配对最大信息
            else if (TextUtils.equals(message.msgType, "147")) {
                // Stores the server's ring match maximum for later matching requests.
                CommonInfoProvider.setMatchMax(message.matchMax);
            }
            //开始RING配对
            else if (TextUtils.equals(message.msgType, "148")) {
                // Shows the ring match dialog now or defers it until a suitable screen is in
                // front; see disposeRing.
                disposeRing(message.userData, message.content);
            }
            //VIP信息变更
            else if (TextUtils.equals(message.msgType, "149")) {
                // VIP info is replaced wholesale and then announced.
                UserAccountProvider.instance().setVipInfo(message.vipInfo);
                EventBus.getDefault().post(new EventVipInfoUpdate());
            }
            // 勋章墙更新
            else if (TextUtils.equals(message.msgType, "150")) {
                try {
                    // Medal wall data is replaced silently; no event is posted and a missing user
                    // is ignored.
                    UserAccountProvider.instance().getUser().medals = message.medals;
                } catch (Exception e) {
                }
            }
            // 领取勋章
            else if (TextUtils.equals(message.msgType, "151")) {
                // The event goes out at once, while the medal popup may be deferred by
                // disposeMedalGet if a login or splash screen is showing.
                EventBus.getDefault().post(new EventMedalGet());
                disposeMedalGet(message);
            }
            // 用户接收等级更新
            else if (TextUtils.equals(message.msgType, "152")) {
                // Only the stored receive level changes; no listener is notified.
                UserAccountProvider.instance().setReceiveLevel(message.receiveLevel);
            }
            // 更新喇叭数量
            else if (TextUtils.equals(message.msgType, "153")) {
                // The horn count is kept in CommonInfoProvider rather than the account provider,
                // followed by an update event.
                CommonInfoProvider.loudspeakerNum = message.loudspeakerNum;
                EventBus.getDefault().post(new EventLoudSpeakerNumUpdate());
            }
            // 系统喇叭
            else if (TextUtils.equals(message.msgType, "154")) {
                // The message text arrives Base64 encoded and is decoded with StringUtil before
                // being wrapped in a Horn with its room and sender.
                disposeLoudSpeaker(StringUtil.getContentFromBase64(message.msg), message.roomId, message.userEntity);
            }
            // 更新官方身份信息
            else if (TextUtils.equals(message.msgType, "155")) {
                // Replaces the stored official identity; no event follows.
                UserAccountProvider.instance().setOfficial(message.officialEntity);
            }
            // 更新亲属关系
            else if (TextUtils.equals(message.msgType, "255")) {
                // content carries a JSON RelationInfo; it is saved and EventRefreshRelationInfo is
                // posted only when parsing yields an object, and parse errors are logged and
                // dropped.
                if (!message.content.isEmpty()) {
                    try {
                        RelationInfo relationInfo = GsonManager.parseJson2Bean(message.content, RelationInfo.class);
                        if (relationInfo != null) {
                            CommonInfoProvider.saveRelationInfo(relationInfo);
                            EventBus.getDefault().post(new EventRefreshRelationInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //日志上传
            else if (TextUtils.equals(message.msgType, "156")) {
                // A missing uploadType defaults to "1", so for example a notice without the field
                // uploads the NIM logs.
                String logUploadType = !TextUtils.isEmpty(message.uploadType) ? message.uploadType : "1";
                uploadLogFile(logUploadType);//日志类型 1:云信 2:自定义日志 其他:声网及TRTC
            }
            //家族数据刷新
            else if (TextUtils.equals(message.msgType, "157")) {
                // The event is always posted, carrying either the parsed animation URL or an empty
                // string, so listeners can clear a stale image.
                EventRefreshMeFamilyImage eventRefreshMeFamilyImage = new EventRefreshMeFamilyImage();
                if (!TextUtils.isEmpty(message.content)) {
                    try {
                        RespProfile.BlackHole blackHole = GsonManager.parseJson2Bean(message.content, RespProfile.BlackHole.class);
                        if (blackHole != null) {
                            eventRefreshMeFamilyImage.setAchAnimationUrl(blackHole.achAnimationUrl);
                            // Family name, level and image URL are stored under keys suffixed with
                            // the current userId, for example "familyName42" for user 42, or plain
                            // "familyName" when there is no user id; null fields are stored as
                            // empty strings.
                            MMKVUtil.getInstance().encodePrimitive("familyName" + (TextUtils.isEmpty(UserAccountProvider.instance().getUserId()) ? "" : UserAccountProvider.instance().getUserId()),TextUtils.isEmpty(blackHole.blackHoleAchievementName) ? "" : blackHole.blackHoleAchievementName);
                            MMKVUtil.getInstance().encodePrimitive("familyLevel" + (TextUtils.isEmpty(UserAccountProvider.instance().getUserId()) ? "" : UserAccountProvider.instance().getUserId()),TextUtils.isEmpty(blackHole.blackHoleLevel) ? "": blackHole.blackHoleLevel);
                            MMKVUtil.getInstance().encodePrimitive("familyImgUrl" + (TextUtils.isEmpty(UserAccountProvider.instance().getUserId()) ? "" : UserAccountProvider.instance().getUserId()),!TextUtils.isEmpty(blackHole.achAnimationUrl) ? blackHole.achAnimationUrl : "");
                        } else {
                            eventRefreshMeFamilyImage.setAchAnimationUrl("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    eventRefreshMeFamilyImage.setAchAnimationUrl("");
                }
                // If parsing throws, the URL is never set on the event, but it is still posted.
                EventBus.getDefault().post(eventRefreshMeFamilyImage);
            }
            // 更新identityId
            else if (TextUtils.equals(message.msgType, "257")) {
                // Only a parsed, non-empty identityId is applied and announced; otherwise nothing
                // changes.
                if (!message.content.isEmpty()) {
                    try {
                        RespProfile.UpdateIdentityId updateIdentityId = GsonManager.parseJson2Bean(message.content, RespProfile.UpdateIdentityId.class);
                        if (updateIdentityId != null && !TextUtils.isEmpty(updateIdentityId.identityId)) {
                            // Stores the new identity id through the account provider before
                            // EventRefreshIdentityId is posted.
                            UserAccountProvider.instance().setIdentityIdAndBack(updateIdentityId.identityId);
                            EventBus.getDefault().post(new EventRefreshIdentityId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //显示房间互动红点
            else if (TextUtils.equals(message.msgType, "265")) {
                // The red-dot flag is persisted so it survives restarts, then every registered
                // action bar is told to show it right away.
                MMKVUtil.getInstance().encodePrimitive("showRoomThemeGetRed", true);
                for (RoomActionBarListener roomActionBarListener : RoomDataObserver.getInstance().getRoomActionBarListener()) {
                    roomActionBarListener.setInteractionRedVisibility(true);
                }
            }
            //抽奖
            else if (TextUtils.equals(message.msgType, "274")) {
                // The lottery handling applies only when AppUtil.isChuanYin() is true; otherwise
                // the notice is ignored.
                if (AppUtil.isChuanYin()) {
                    // Persists a per-user "sendedGift" marker before any dialog decision, so it is
                    // written even when no activity is alive.
                    MMKVUtil.getInstance().encodePrimitive("sendedGift" + UserAccountProvider.instance().getUserId(), "1");
                    // The dialog's behavior is chosen from the foreground screen: room for
                    // RoomActivity, web for HtmlWebViewX5Activity, home for anything else.
                    BaseActivity baseActivity = ActivityCollector.getCurrentActivity();
                    if (!AppUtil.checkActivityDestroy(baseActivity)) {
                        EventShowLotteryDialog eventShowLotteryDialog = new EventShowLotteryDialog();
                        eventShowLotteryDialog.shouldBehavior = false;
                        if (baseActivity instanceof RoomActivity) {
                            eventShowLotteryDialog.behavior = Constants.LotteryDialogBehavior.room;
                        } else if (baseActivity instanceof HtmlWebViewX5Activity) {
                            eventShowLotteryDialog.behavior = Constants.LotteryDialogBehavior.web;
                        } else {
                            eventShowLotteryDialog.behavior = Constants.LotteryDialogBehavior.home;
                        }
                        EventBus.getDefault().post(eventShowLotteryDialog);
                    }
                    // The lottery guide flag is cleared even when no dialog event was posted.
                    RoomDataCenter.getInstance().setLotteryGuide(false);
                }
            }
            //隐藏抽奖引导入口
            else if (TextUtils.equals(message.msgType, "275")) {
                if (AppUtil.isChuanYin()) {
                    // The hide tag is stored per user so the guide entrance stays hidden after
                    // restart.
                    MMKVUtil.getInstance().encodePrimitive("guidePopupEntranceHideTag" + UserAccountProvider.instance().getUserId(), true);
                    BaseActivity baseActivity = ActivityCollector.getCurrentActivity();
                    if (!AppUtil.checkActivityDestroy(baseActivity)) {
                        EventGuidePopupEntrance eventGuidePopupEntrance = new EventGuidePopupEntrance();
                        eventGuidePopupEntrance.show = false;
                        // The event asks subscribers to hide the entrance, with result 2 and a
                        // behavior chosen by the same foreground-screen rule as the lottery
                        // branch.
                        eventGuidePopupEntrance.result = 2;
                        if (baseActivity instanceof RoomActivity) {
                            eventGuidePopupEntrance.behavior = Constants.LotteryDialogBehavior.room;
                        } else if (baseActivity instanceof HtmlWebViewX5Activity) {
                            eventGuidePopupEntrance.behavior = Constants.LotteryDialogBehavior.web;
                        } else {
                            eventGuidePopupEntrance.behavior = Constants.LotteryDialogBehavior.home;
                        }
                        EventBus.getDefault().post(eventGuidePopupEntrance);
                    }
                }
            }
            //Pk邀请
            else if (TextUtils.equals(message.msgType, "276")) {
                // An invite whose source room is the current room is ignored, and the method
                // returns before any flag is stored.
                if (message.pkInviteData.getFromRoomId().equals(RoomDataCenter.getInstance().getRoomId())) {
                    return;
                }
                // A null or empty userId becomes "", so the red point key is
                // "showPkR2RRedPointTag" followed by the id, or the bare prefix.
                String userId = UserAccountProvider.instance().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
                MMKVUtil.getInstance().encodePrimitive("showPkR2RRedPointTag" + userId, "1");
                EventBus.getDefault().post(new EventDismissPKInviteRedPoint());
                // A second, global flag is stored before each room action bar shows the invite
                // popup with the invite data.
                MMKVUtil.getInstance().encodePrimitive("showRoomR2RInvite", true);

                for (RoomActionBarListener roomActionBarListener : RoomDataObserver.getInstance().getRoomActionBarListener()) {
                    roomActionBarListener.showPkBeInvitedPop(message.pkInviteData);
                }
            }
            //Pk邀请被拒绝
            else if (TextUtils.equals(message.msgType, "280")) {
                EventBus.getDefault().post(new EventPKR2RInvitationDeclined());
            }
            //domino被踢出
            else if(TextUtils.equals(message.msgType, "292")){
                // The kick-out dialog needs a live foreground activity for its fragment manager;
                // if none exists the notice is dropped.
                BaseActivity activity = ActivityCollector.getCurrentActivity();
                if(!AppUtil.checkActivityDestroy(activity)){
                    String content = activity.getString(R.string.domino_be_kick_out_content);
                    // The extra quit line is added only when game table config exists and
                    // SudUtilsKt.isFreeMode reports false for its rewardGoldsJson.
                    if(RoomDataCenter.getInstance().getSudGameData() != null && RoomDataCenter.getInstance().getSudGameData().gameTableConfig != null && !SudUtilsKt.isFreeMode(RoomDataCenter.getInstance().getSudGameData().gameTableConfig.rewardGoldsJson))
                        content += "\n" + activity.getString(R.string.domino_quit_dialog_content);
                    CommonDialog dialog = DialogProvider.showCommonDialog(content, activity.getString(R.string.confirm));
                    dialog.show(activity.getSupportFragmentManager(), "DominoBeKicOutDialog", activity);
                }
            }
            //发放幸运星奖励
            else if(TextUtils.equals(message.msgType, "294")){
                // An empty or null reward list shows nothing.
                if(!CollectionUtil.isEmpty(message.taskRewardList)){
                    BaseActivity activity = ActivityCollector.getCurrentActivity();
                    if(!AppUtil.checkActivityDestroy(activity)){
                        // While the room data center is alive, the room controller shows the
                        // reward; otherwise a standalone GetTaskRewardDialog is shown on the
                        // current activity.
                        if(RoomDataCenter.getInstance().isNotDestroy())
                            RoomDataCenter.getInstance().getController().showLuckyStarDialog(new TaskRewardFullEntity(message.taskTitle,message.taskDesc,message.taskRewardList));
                        else{
                            GetTaskRewardDialog dialog = new GetTaskRewardDialog(new TaskRewardFullEntity(message.taskTitle,message.taskDesc,message.taskRewardList));
                            dialog.show(activity.getSupportFragmentManager(), "GetTaskRewardDialog", activity);
                        }
                    }
                }
            }
            //按banner跳转
            else if (TextUtils.equals(message.msgType, "295")) {
                try {
                    if (!TextUtils.isEmpty(message.description)) {
                        // description holds a JSON BannerEntity; a parse that throws or returns
                        // null is caught by the surrounding try.
                        BannerEntity bannerEntity = GsonManager.parseJson2Bean(message.description, BannerEntity.class);
                        // Navigation runs only for a banner with a type and a live foreground
                        // activity, and NavUtil decides the target from the entity.
                        if (!TextUtils.isEmpty(bannerEntity.bannerType)) {
                            BaseActivity activity = ActivityCollector.getCurrentActivity();
                            if (!AppUtil.checkActivityDestroy(activity)) {
                                NavUtil.INSTANCE.nav(activity, bannerEntity);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //被踢出房间
            else if (TextUtils.equals(message.msgType, "297")) {
                // Kick-out is applied only while the app believes it is in a chat room with a
                // known room id.
                if (CommonInfoProvider.isInChatRoom && !TextUtils.isEmpty(RoomDataCenter.getInstance().getRoomId())) {
                    RoomDataCenter.getInstance().getController().getMChatRoomController().kickedOutRoom();
                }
            }
            //全局紧急弹窗
            else if(TextUtils.equals(message.msgType,"307")){
                // The emergency popup is posted only when the notice carries a banner.
                if(message.banner != null){
                    EventBus.getDefault().post(new EventGlobalEmergencyPopUpWindow(message.banner));
                }
            }
            //邀请圈子成员回房间
            else if (TextUtils.equals(message.msgType, "309")) {
                // The invitation is shown only when the user is outside any chat room and the
                // notice names a room.
                if (!CommonInfoProvider.isInChatRoom && !TextUtils.isEmpty(message.roomId)) {
                    EventBus.getDefault().post(new EventInviteRoomOnlineCircleMembersGoHome(message.roomId, message.roomImage, message.roomName, message.roomIdentityId, message.inviterUserHead));
                }
            }
            //聊天室发图权限
            else if (TextUtils.equals(message.msgType, "311")) {
                // The image permission is stored only while in a chat room; a notice arriving
                // outside a room is dropped.
                if(CommonInfoProvider.isInChatRoom)
                    RoomDataCenter.getInstance().setCanSendImagesInChatroom(message.canSendImagesInChatroom);
            }
            //图片/视频发送状态
            else if (TextUtils.equals(message.msgType, "312")) {
                // Passes the message id and type fields through unchanged to whoever tracks the
                // send status.
                EventBus.getDefault().post(new EventSendImgOrVideoMsgStatus(message.msgType,message.messageId,message.type,message.messageType));
            }

        }

    }
    /**
     * Accepts only notifications sent from account "00000000" and parses their content as a system
     * notice; anything else is ignored. Gson and handler exceptions are caught and printed so one
     * bad notice does not reach the NIM callback.
     */
    private void parseSystemNotice(CustomNotification customNotification) {
        try {
            String account = customNotification.getFromAccount();
            if (TextUtils.equals(account, "00000000")) {// uid为00000000的系统通知
                // A parse result of null reaches handlerSystemMessage, which returns early on it.
                SystemNoticeMsgEntity systemNoticeMsgEntity = GsonManager.parseJson2Bean(customNotification.getContent(), SystemNoticeMsgEntity.class);
                handlerSystemMessage(systemNoticeMsgEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the decoded text, room and sender in a Horn and passes it to HornHelper for display.
     */
    private void disposeLoudSpeaker(String msg, String roomId, UserEntity user) {
        HornHelper.INSTANCE.get(new Horn(msg, roomId, user));
    }

    /**
     * Returns false while a phone login, login or splash screen is in front, so medal popups do
     * not cover sign-in; any other activity, including none, allows it.
     */
    private boolean medalGetCanShow() {
        BaseActivity activity = ActivityCollector.getCurrentActivity();
        if (activity instanceof PhoneLoginActivity || activity instanceof LoginActivity || activity instanceof SplashActivity)
            return false;
        return true;
    }

    /**
     * Shows the medal popup at once when allowed; otherwise it queues a task under the "medal_get"
     * key with StackPerformer.
     */
    private void disposeMedalGet(SystemNoticeMsgEntity message) {
        if (medalGetCanShow()) {
            showMedalGet(message);
        } else {
            // The queued task checks the screen again when it runs and returns false while it is
            // still blocked, or the result of showMedalGet otherwise.
            StackPerformer.INSTANCE.putPerform("medal_get", () -> {
                if (!medalGetCanShow())
                    return false;
                return showMedalGet(message);
            });
        }
    }

    /**
     * Returns false while a room, web, profile setting, phone login, country selection, login or
     * splash screen is in front, so the ring dialog does not interrupt those flows.
     */
    private boolean ringCanShow() {
        BaseActivity activity = ActivityCollector.getCurrentActivity();
        if (activity instanceof RoomActivity || activity instanceof HtmlWebViewX5Activity || activity instanceof ProfileSettingActivity || activity instanceof PhoneLoginActivity
         || activity instanceof SelectCountryActivity || activity instanceof LoginActivity || activity instanceof SplashActivity)
            return false;
        return true;
    }

    //显示RING 配对结果弹窗
    private boolean showRing(UserEntity user, String content) {
        // A null user returns true without showing anything, so a deferred task counts as done and
        // carries no data to show.
        if (user == null) {
            return true;
        }
        try {
            BaseActivity activity = ActivityCollector.getCurrentActivity();
            // With no live activity nothing is shown, yet true is still returned below.
            if (!AppUtil.checkActivityDestroy(activity)) {
                RingMatchingDialog ringMatchingDialog = new RingMatchingDialog();
                Bundle dataBundle = new Bundle();
                dataBundle.putString("userId", user.userId);
                dataBundle.putString("headImg", user.headImg);
                dataBundle.putString("nickName", user.nickName);
                dataBundle.putString("sex", user.sex);
                dataBundle.putInt("age", user.age);
                dataBundle.putString("content", content);
                ringMatchingDialog.setArguments(dataBundle);
                // The dialog receives the user's id, avatar, nickname, sex, age and the message
                // content through its arguments Bundle.
                ringMatchingDialog.show(ActivityCollector.getCurrentActivity().getSupportFragmentManager(), "ring_matching", ActivityCollector.getCurrentActivity());
            }
            return true;
        } catch (Exception e) {
            // false is returned only when building or showing the dialog throws.
            return false;
        }
    }

    /**
     * Shows the ring dialog at once when allowed; otherwise it queues a "ring_match" task with
     * StackPerformer that re-checks ringCanShow and then calls showRing.
     */
    private void disposeRing(UserEntity user, String content) {
        if (ringCanShow()) {
            showRing(user, content);
        } else {
            StackPerformer.INSTANCE.putPerform("ring_match", () -> {
                if (!ringCanShow()) {
                    return false;
                }
                return showRing(user, content);
            });
        }
    }

    //俱乐部邀请弹窗
    private void showRoomClubBeInvite(String name, String joinClubId) {
        // Builds a two-button dialog from the application context, inserting the inviter name into
        // the ${userName} placeholder; agree and refuse each call the invitation API with the club
        // id.
        try {
            Context context = AppApplication.mContext;
            // A null name makes replace throw; the surrounding catch drops the invite silently.
            CommonDialog commonDialog = DialogProvider.showCommonDialog(context.getString(R.string.be_invite_club_title), context.getString(R.string.be_invite_club_content).replace("${userName}", name), context.getString(R.string.agree), context.getString(R.string.refuse), () -> {
                operationInvitationJoinClub(joinClubId, true);
            }, () -> {
                operationInvitationJoinClub(joinClubId, false);
            });
            // Back press and outside taps are disabled, so the user must pick agree or refuse.
            commonDialog.setMCancelable(false);
            commonDialog.setMCanceledOnTouchOutside(false);
            // The dialog is shown only on a live foreground activity; otherwise it is built and
            // never displayed.
            if (!AppUtil.checkActivityDestroy(ActivityCollector.getCurrentActivity())) {
                commonDialog.show(ActivityCollector.getCurrentActivity().getSupportFragmentManager(), "roomClubBeInvite", ActivityCollector.getCurrentActivity());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the user's answer to the club invite, and on an accepted success marks the current
     * room as joined.
     */
    private void operationInvitationJoinClub(String joinClubId, boolean accept) {
        ChatRoomApi.operationInvitationJoinClub(joinClubId, accept).subscribe(new DefaultSubscriber<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A refusal needs no local update, so only acceptance touches room state.
                if (accept) {
                    ChatRoomEntity chatRoomEntity = RoomDataCenter.getInstance().getRoomInfo();
                    if (chatRoomEntity != null) {
                        // The cached room info is updated directly so views reading it see the
                        // membership without a reload.
                        chatRoomEntity.isJoinClub = "1";
                    }
                    Iterator<RoomTopInfoListener> iterator = RoomDataObserver.getInstance().getRoomTopInfoListener().iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            // Each listener is called in its own try, so one failing listener does
                            // not stop the others.
                            try {
                                iterator.next().updateRoomAttention();
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Posted after the direct listener calls so EventBus subscribers also refresh
                    // attention and join state.
                    EventBus.getDefault().post(new EventRoomAttentionOrJoinUpdate());
                }

            }

            @Override
            public void onApiError(int errorCode, String errorMessage, Object data) {
                // API errors show a generic network error toast and ignore the server message.
                TopLevelKt.toast(R.string.net_error);
            }

            @Override
            public void onNetError(String e) {
                // Network errors show the error text received from the subscriber.
                TopLevelKt.toast(e);
            }
        });
    }

    //勋章弹窗
    private boolean showMedalGet(SystemNoticeMsgEntity message) {
        // Hands the notice to QueuePerformer's medal queue and reports true; false only when that
        // call throws.
        try {
            QueuePerformer.INSTANCE.putMedalGet(message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //处理云信自定义通知
    private void handleCustomMessage(CustomNotification message) {
        // Null notifications are dropped before parsing.
        if (message == null) {
            return;
        }
        parseSystemNotice(message);
    }

    /**
     * Uploads one file through UploadUtil under the "File" type with empty callbacks, so the
     * result is not acted on here; exceptions are only printed.
     */
    private void uploadFile(File file) {
        try {
            new UploadUtil().upload(AppApplication.mContext, file.getAbsolutePath(), new UploadUtil.UploadCallback() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onCompleted(String url, String path) {

                }

                @Override
                public void onError() {

                }
            }, "File");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Zips the whole TRTC log folder into trtc.zip in the app's external files directory and
     * uploads it when the archive is non-empty.
     */
    private void uploadTRTCLogFile() {
        File trtcLogFileFolder = new File(Constants.getTRTCLogFilePath());
        // Stops early when the path is not a directory, cannot be listed, or holds no files.
        if (!trtcLogFileFolder.isDirectory() || trtcLogFileFolder.listFiles() == null || trtcLogFileFolder.listFiles().length == 0) {
            DebugLog.e("KRCGVWFIKGCP", "压缩【TRTC日志】失败 ：原因 = 日志目录不存在，或者本地没有日志文件！！！");
            return;
        }

        File zipFile = new File(AppApplication.mContext.getExternalFilesDir(null), "trtc" + ".zip");
        // Any previous archive is deleted first so the zip tool writes a fresh file rather than
        // keeping an old one.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        try {
            SimpleZipTools.zip(trtcLogFileFolder.getPath(), zipFile.getPath());
            // Only a zip that exists with a non-zero length is uploaded.
            if (zipFile.exists() && zipFile.length() > 0) {
                DebugLog.e("KRCGVWFIKGCP", "压缩【TRTC日志】成功，开始上传【TRTC日志】 -->");
                uploadFile(zipFile);
            }

        } catch (IOException e) {
        }
    }
    /**
     * Uploads the agora-rtc.log file from the log folder under external files, skipping it when
     * missing or empty.
     */
    private void uploadAgoraFile() {
        // The path joins File.separator with "/log", producing a doubled slash that file paths
        // accept.
        File file = new File(AppApplication.mContext.getExternalFilesDir(null) + File.separator + "/log" + "/" + "agora-rtc" + ".log");
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        uploadFile(file);
    }

    /**
     * Picks the log source by type: "1" zips and uploads the NIM SDK logs, "2" uploads the sflog
     * di.txt file, and any other value uploads the agora-rtc log and the TRTC archive.
     */
    private void uploadLogFile(String type) {
        if (TextUtils.equals(type, "1")) {
            // NIM builds the zip asynchronously and reports its path in onSuccess; failures and
            // exceptions are ignored.
            NIMClient.getService(MiscService.class).zipLogs().setCallback(new RequestCallback<String>() {
                @Override
                public void onSuccess(String zipFile) {
                    // The SDK zip is renamed to nim.zip before upload.
                    File file = FileUtil.renameFile(new File(zipFile), "nim" + ".zip");
                    File nimZipFile = new File(file.getAbsolutePath());
                    // A missing or empty renamed file is not uploaded.
                    if (!nimZipFile.exists() || nimZipFile.length() <= 0) {
                        return;
                    }
                    uploadFile(nimZipFile);
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        } else if (TextUtils.equals(type, "2")) {
            // Reads the di.txt file in the sflog folder under the app's external files directory;
            // an absent or empty file is skipped.
            String filePath = AppApplication.mContext.getExternalFilesDir(null) + "/sflog" + "/" + "di" + ".txt";
            File file = new File(filePath);
            if (!file.exists() || file.length() <= 0) {
                return;
            }
            uploadFile(file);
        } else {
            // Both uploads run in turn, and each returns on its own when its file or folder is
            // missing.
            uploadAgoraFile();
            uploadTRTCLogFile();
        }
    }

}
