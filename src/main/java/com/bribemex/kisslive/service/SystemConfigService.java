/*
 * Android service that fetches the system configuration each time it is started while a network is
 * available. It spreads the results across RoomConfigCache, AppConfig and ViewStatsHolder. It also
 * sends a device activation report, skipped once a success has been recorded. Two version strings
 * in the config response drive two cache checks, one for client config and one for room theme and
 * skin lists. Each cache is reused from ViewStatsHolder when its stored version matches and
 * fetched again otherwise. On Android O and later the service runs in the foreground, and while
 * alive it passes EventBus animation download events to AnimationDownloader.
 */
package com.bribemex.kisslive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppConfig;
import com.bribemex.kisslive.app.AppRuntime;
import com.bribemex.kisslive.common.download.AnimationDownloader;
import com.bribemex.kisslive.common.net.GsonUtils;
import com.bribemex.kisslive.common.net.RxSchedulers;
import com.bribemex.kisslive.common.net.observer.BaseObserver;
import com.bribemex.kisslive.data.SharedPrefs;
import com.bribemex.kisslive.eventbus.EventAnimationDownloadAdd;
import com.bribemex.kisslive.eventbus.EventRingShow;
import com.bribemex.kisslive.room.config.RoomConfigCache;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.utils.DeviceInfo;
import com.bribemex.kisslive.utils.LuckyBoxManager;
import com.bribemex.kisslive.utils.ViewUtils;
import com.bribemex.kisslive.utils.storage.ViewStatsHolder;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity;
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RespClientConfig;
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeAndSkin;
import com.bribemex.kisslive.net.bean.resp.RespSystemConfig;
import com.bribemex.kisslive.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SystemConfigService extends Service {

    /**
     * 读取SP 与 当前请求回来的版本比较
     * 如果不一致 --》从服务端获取版本内容
     *
     * @param version
     */
    private void checkSensitiveClientConfig(String version) {
        // Stored version of the cached client config; clearSensitiveClientConfig sets it to an
        // empty string.
        String sp_version = (String) ViewStatsHolder.getInstance().get("sensitive_client_version", String.class);
        // The cache is used only when the stored version is non-empty and equal to the server's.
        // Stored "v3" with server "v3" reads the cache; stored "v3" with server "v4" fetches.
        if (!TextUtils.isEmpty(sp_version) && sp_version.equals(version)) {
            String sensitive_client_content = (String) ViewStatsHolder.getInstance().get("sensitive_client_content", String.class);
            if (!TextUtils.isEmpty(sensitive_client_content)) {
                try {
                    RespClientConfig.ClientConfig config = GsonUtils.getGson().fromJson(sensitive_client_content, RespClientConfig.ClientConfig.class);
                    // A cached config missing any of these four parts counts as corrupt;
                    // luckyBoxConfig is not required here.
                    if (config == null || config.userReceiveLevel == null || config.redEnvelopesInfo == null || config.wheelCommonInfo == null || config.userCostLevel == null) {
                        // Clearing empties both keys and calls this method again. With the stored
                        // version now reading back empty, that call takes the fetch branch, so the
                        // recursion stops after one level.
                        clearSensitiveClientConfig(version);
                    } else {
                        applyClientConfig(config);
                    }
                } catch (Exception e) {
                    // JSON that fails to parse is handled like a corrupt config: clear, then
                    // fetch.
                    clearSensitiveClientConfig(version);
                }
            } else {
                clearSensitiveClientConfig(version);
            }

        } else {
            // Fetches the config from the server. The subscriber's callbacks decide what is
            // cached.
            AppApi.getClientConfig().compose(RxSchedulers.ioToMain())
                    .subscribe(new BaseObserver<RespClientConfig>(RespClientConfig.class.getSimpleName()) {
                        @Override
                        public void onSuccess(RespClientConfig resp) {
                            // A response without config is ignored: nothing is cached, and the
                            // AppConfig values already set stay in place.
                            if (resp.config != null) {
                                // Version and JSON are saved before applying, so a later start
                                // with the same version can skip the request.
                                ViewStatsHolder.getInstance().put("sensitive_client_version", resp.version);
                                ViewStatsHolder.getInstance().put("sensitive_client_content", GsonUtils.toJson(resp.config));
                                applyClientConfig(resp.config);
                            }
                        }

                        @Override
                        public void onCodeError(int code, String msg, Object respData) {

                        }

                        @Override
                        public void onFailure(String desc) {
                            // Failures are reported to Bugly as caught exceptions and are not
                            // rethrown.
                            CrashReport.postCatchedException(new Throwable("SystemConfig error :" + desc));
                        }
                    });
        }
    }

    /**
     * 应用 用户经验card，幸运盒子配置项
     *
     * @param config ClientConfig
     */
    private void applyClientConfig(RespClientConfig.ClientConfig config) {
        // Each field is copied only when non-null, so a partial config leaves earlier AppConfig
        // values in place.
        if (config != null) {
            if (config.userCostLevel != null) {
                AppConfig.userCostLevel = config.userCostLevel;
            }
            if (config.userReceiveLevel != null) {
                AppConfig.userReceiveLevel = config.userReceiveLevel;
            }
            if (config.redEnvelopesInfo != null) {
                AppConfig.redEnvelopesInfo = config.redEnvelopesInfo;
            }
            if (config.wheelCommonInfo != null) {
                AppConfig.wheelCommonInfo = config.wheelCommonInfo;
            }
            if (config.luckyBoxConfig != null) {
                LuckyBoxManager.setLuckyBoxConfig(config.luckyBoxConfig);
            }
        }
    }

    private void clearSensitiveClientConfig(String version) {
        ViewStatsHolder.getInstance().put("sensitive_client_version", "");
        ViewStatsHolder.getInstance().put("sensitive_client_content", "");
        checkSensitiveClientConfig(version);
    }

    private void fetchSystemConfig() {
        AppApi.getSystemConfig()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<RespSystemConfig>(RespSystemConfig.class.getSimpleName()) {
                    @Override
                    public void onSuccess(RespSystemConfig resp) {
                        // Lists and strings are stored only when non-empty, so a missing value
                        // keeps whatever RoomConfigCache already holds.
                        if (!CollectionUtil.isEmpty(resp.masterToolsList)) {
                            RoomConfigCache.setMasterToolsList(resp.masterToolsList);
                        }
                        if (!CollectionUtil.isEmpty(resp.adminToolsList)) {
                            RoomConfigCache.setAdminToolsList(resp.adminToolsList);
                        }
                        if (!CollectionUtil.isEmpty(resp.welcomeList)) {
                            RoomConfigCache.setWelcomeList(resp.welcomeList);
                        }
                        if (!TextUtils.isEmpty(resp.welcomeBtn)) {
                            RoomConfigCache.setWelcomeBtn(resp.welcomeBtn);
                        }
                        if (!TextUtils.isEmpty(resp.popupSecondaryConfirmValue)) {
                            RoomConfigCache.setPopupSecondaryConfirmValue(resp.popupSecondaryConfirmValue);
                        }
                        // This setting and the ones after it are written without the emptiness
                        // checks used above.
                        RoomConfigCache.setOpenBackGroundNotification(resp.openBackGroundNotification);

                        //房间排队超时时间
                        RoomConfigCache.setRoomQueueTimeOut(resp.roomQueueTimeOut);
                        //邮箱修改限制天数
                        ViewStatsHolder.getInstance().put("userChangeEmailLimitDayTag", resp.userChangeEmailLimitDay);
                        //手机号修改限制天数
                        ViewStatsHolder.getInstance().put("userChangePhoneLimitDayTag", resp.userChangePhoneLimitDay);
                        //充值url
                        ViewStatsHolder.getInstance().put("chuanYinRechargeUrlTag", resp.chuanYinRechargeUrl);
                        //房间PK更新
                        try {
                            // Each PK list is a comma-separated string split into entries; "1,2,3"
                            // gives the strings "1", "2", "3". If any of these strings is null,
                            // the split throws. The catch below absorbs it and skips every later
                            // line in the try, including the EventRingShow post and the help URL.
                            AppConfig.roomInPkLevelScoreList = Arrays.asList(resp.roomInPkLevelScoreList.split(","));
                            AppConfig.roomInPkTimeOperationList = Arrays.asList(resp.roomInPkTimeOperationList.split(","));
                            AppConfig.roomPkPersonNumbersList = Arrays.asList(resp.roomPkPersonNumbersList.split(","));

                            AppConfig.roomInPkActivityPageUrl = resp.roomInPkActivityPageUrl;
                            // The same key is written again after the try block, so it is stored
                            // even if this block throws. Only the EventRingShow post depends on
                            // reaching this point.
                            ViewStatsHolder.getInstance().put("ringIvGone", resp.ringNotifySwitch);
                            //开关通知 刷新ui
                            EventBus.getDefault().post(new EventRingShow());
                            AppConfig.roomInPkHelpPageUrl = resp.roomInPkHelpPageUrl;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //管理员审核语音
                        ViewStatsHolder.getInstance().put("adminAudioCheckSwitch", resp.adminAudioCheckSwitch);
                        /* 关系规则h5 */
                        if (resp.relationRuleWebUrl != null) {
                            // Stored only when present, so a null URL does not overwrite the one
                            // already saved.
                            ViewStatsHolder.getInstance().put("relationRuleWebUrl", resp.relationRuleWebUrl);
                        }
                        // Assigned as received, so a null here replaces earlier values.
                        AppConfig.userInfoInterests = resp.userInfoInterests;
                        AppConfig.userInfoPurposes = resp.userInfoPurposes;

                        if (!CollectionUtil.isEmpty(resp.horseAnimationInfo)) {
                            AppConfig.setHorseAnimationInfo(resp.horseAnimationInfo);
                        }

                        // 检查用户等级 card 提示
                        checkSensitiveClientConfig(resp.clientDataConfigVersion);

                        // Runs right after the client config check. Each check starts its own
                        // request, and neither waits for the other.
                        checkRoomThemeAndSkin(resp.chatRoomTopicVersion);
                        // An empty value is written when the field is absent, clearing any earlier
                        // value.
                        if (!TextUtils.isEmpty(resp.iosDeleteAccount)) {
                            ViewStatsHolder.getInstance().put("DELETE_ACCOUNT", resp.iosDeleteAccount);
                        } else ViewStatsHolder.getInstance().put("DELETE_ACCOUNT", "");

                        //开关通知
                        ViewStatsHolder.getInstance().put("ringIvGone", resp.ringNotifySwitch);
                    }

                    @Override
                    public void onCodeError(int code, String msg, Object respData) {

                    }

                    @Override
                    public void onFailure(String desc) {
                        CrashReport.postCatchedException(new Throwable("SystemConfig error :" + desc));
                    }
                });
    }

    private void checkRoomThemeAndSkin(String apiVersion) {
        // Stored version of the theme and skin lists; clearRoomThemeCache empties it.
        String sp_skin_theme_version = (String) ViewStatsHolder.getInstance().get("room_theme_skin_version", String.class);
        // A separate animation version that this method reads but never writes. While it is empty,
        // every start takes the fetch branch.
        String sp_cache_svga_version = (String) ViewStatsHolder.getInstance().get("room_theme_anim_version", String.class);

        // The cache is reused only when the stored version equals the server's and the animation
        // version is non-empty.
        if (!TextUtils.isEmpty(sp_skin_theme_version) && sp_skin_theme_version.equals(apiVersion) && !TextUtils.isEmpty(sp_cache_svga_version)) {
            String theme_content = (String) ViewStatsHolder.getInstance().get("room_theme_content", String.class);
            String skin_content = (String) ViewStatsHolder.getInstance().get("room_skin_content", String.class);
            if (!TextUtils.isEmpty(theme_content) && !TextUtils.isEmpty(skin_content)) {
                try {
                    List<RoomThemeEntity> roomThemeEntityList = GsonUtils.getGson().fromJson(theme_content, new TypeToken<List<RoomThemeEntity>>() {
                    }.getType());
                    List<RoomSkinEntity> roomSkinEntityList = GsonUtils.getGson().fromJson(skin_content, new TypeToken<List<RoomSkinEntity>>() {
                    }.getType());
                    // The parsed lists are only checked, not kept. If either one is empty, the
                    // cache is cleared and fetched again; otherwise nothing else happens here.
                    if (CollectionUtil.isEmpty(roomThemeEntityList) || CollectionUtil.isEmpty(roomSkinEntityList) || TextUtils.isEmpty(sp_cache_svga_version)) {
                        // clearRoomThemeCache empties the version and re-enters this method, which
                        // then goes straight to the fetch.
                        clearRoomThemeCache(apiVersion);
                    }
                } catch (Exception e) {
                    clearRoomThemeCache(apiVersion);
                }
            } else {
                clearRoomThemeCache(apiVersion);
            }

        } else {
            AppApi.getRoomThemeAndSkin().compose(RxSchedulers.ioToMain())
                    .subscribe(new BaseObserver<RespRoomThemeAndSkin>(RespRoomThemeAndSkin.class.getSimpleName()) {
                        @Override
                        public void onSuccess(RespRoomThemeAndSkin respData) {
                            // The version is saved only when the response has one. Each list is
                            // saved only when non-empty, so an empty list leaves its key as it
                            // was. If that key is empty, a later start with this version finds no
                            // content, then clears and fetches again.
                            if (respData != null && respData.chatRoomTopicVersion != null) {
                                ViewStatsHolder.getInstance().put("room_theme_skin_version", respData.chatRoomTopicVersion);
                                if (!CollectionUtil.isEmpty(respData.topicList)) {
                                    ViewStatsHolder.getInstance().put("room_theme_content", GsonUtils.getGson().toJson(respData.topicList));
                                }
                                if (!CollectionUtil.isEmpty(respData.topicSkinList)) {
                                    ViewStatsHolder.getInstance().put("room_skin_content", GsonUtils.getGson().toJson(respData.topicSkinList));
                                }
                            }
                        }

                        @Override
                        public void onCodeError(int code, String msg, Object respData) {

                        }

                        @Override
                        public void onFailure(String desc) {
                            CrashReport.postCatchedException(new Throwable("SystemConfig error :" + desc));
                        }
                    });
        }
    }

    private void clearRoomThemeCache(String theme_skin_version) {
        // Clears the version and both list caches but leaves room_theme_anim_version, then
        // re-checks. With the version now empty, the re-check fetches.
        ViewStatsHolder.getInstance().put("room_theme_skin_version", "");
        ViewStatsHolder.getInstance().put("room_theme_content", "");
        ViewStatsHolder.getInstance().put("room_skin_content", "");
        checkRoomThemeAndSkin(theme_skin_version);
    }

    private void startForegroundChannel() {
        // Below Android O no channel is created and startForeground is not called, so the service
        // stays an ordinary started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel must be registered before a notification can name its id;
            // IMPORTANCE_LOW shows its notifications without sound.
            NotificationChannel channel = new NotificationChannel("CHANNEL_SYSTEM_CONFIG",
                    getString(R.string.common_service_name),
                    NotificationManager.IMPORTANCE_LOW);
            // The channel must exist before a notification can name its id. Creating a channel
            // that already exists is allowed, so this can run on every onCreate.
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(getApplicationContext(), "CHANNEL_SYSTEM_CONFIG")
                    .build();
            // Puts the service in the foreground with notification id 100; startForeground needs a
            // non-zero id.
            startForeground(100, notification);
        }

    }

    /**
     * 激活启动一次 流程
     */
    private void reportActivation() {
        SharedPrefs sp=SharedPrefs.getInstance(this);
        // ACTIVE_INTO records a past successful activation, so the report is sent on each start
        // until one succeeds.
        if (sp.getBoolean("ACTIVE_INTO",false)){
            return;
        }
        AppApi.activate(DeviceInfo.Companion.collect(AppRuntime.application))
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<BaseResponseEntity>() {
                    @Override
                    public void onSuccess(BaseResponseEntity respData) {
                        // The flag is set only on success. Code errors and failures leave it
                        // false, so the next start tries again.
                        sp.putBoolean("ACTIVE_INTO",true);
                        // Both tracking events fire once, together with the flag being set.
                        ViewUtils.trackEvent("af_active");
                        ViewUtils.trackEvent("activation");
                    }

                    @Override
                    public void onCodeError(int code, String msg, Object respData) {

                    }

                    @Override
                    public void onFailure(String desc) {

                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Pairs with the unregister in onDestroy. Without the unregister, EventBus would keep a
        // reference to the destroyed service.
        EventBus.getDefault().register(this);
        // Runs once per service instance, before any onStartCommand.
        startForegroundChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a network, neither the config fetch nor the activation report runs for this
        // start.
        boolean netWorkState = NetworkUtils.isNetworkAvailable(this);
        if (netWorkState) {
            fetchSystemConfig();
            //上报激活
            reportActivation();
        }
        // If the process is killed, the system does not recreate the service, so config is
        // refreshed only on the next explicit start.
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onEvent(EventAnimationDownloadAdd eventAnimationDownloadAdd) {
        // Each event gets a new AnimationDownloader, and none is kept on the service. With the
        // default thread mode, this runs on the thread that posted the event.
        new AnimationDownloader().addDownloadList(eventAnimationDownloadAdd.downloadList);
    }
}
