/*
 * Coordinates the main screen's configuration and account work: it fetches server settings, keeps
 * version-keyed copies in MMKV, pushes values into CommonInfoProvider and the room caches, and
 * reports login results to a ViewMain. getSystemConfig is the entry point for configuration, and
 * its response carries version strings that the sensitive-word, client-config, room-theme and SVip
 * helpers compare with their cached versions to decide whether to make their own requests. When a
 * cache is unusable, the try helpers clear it and re-enter, which forces a fresh request. The
 * re-login paths for email, phone and third-party accounts store the account data and login type,
 * then call reLoginSuccess or reLoginFailed on the view. A coroutine job times the on-seat task,
 * and onDestroy drops the view so that late callbacks reach nothing.
 */
package com.bribemex.kisslive.presenter

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.SpUserEngine
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventMainExit
import com.bribemex.kisslive.eventbus.EventRingShow
import com.bribemex.kisslive.eventbus.EventSVipLevelChanged
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.SVipApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespClientConfig
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.RespLogout
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeAndSkin
import com.bribemex.kisslive.net.bean.resp.RespSVipResContent
import com.bribemex.kisslive.net.bean.resp.RespSVipResList
import com.bribemex.kisslive.net.bean.resp.RespSensitiveWord
import com.bribemex.kisslive.net.bean.resp.RespSystemConfig
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewMain
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.setRoomAdminToolsCache
import com.bribemex.kisslive.room.data.setRoomCreateToolsCache
import com.bribemex.kisslive.room.data.setRoomQueueTimeOutCache
import com.bribemex.kisslive.room.data.setRoomQuestionCache
import com.bribemex.kisslive.room.data.setRoomWelcomeBtnCache
import com.bribemex.kisslive.room.data.setRoomWelcomeListCache
import com.bribemex.kisslive.room.menu.VCRMoreMenuManage
import com.bribemex.kisslive.room.vehicle_enter_room_anim_frequency_control.VCRVehicleEnterRoomAnimFrequencyControlManage
import com.bribemex.kisslive.service.SystemHeartController
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.saveLuckyBoxConfig
import com.bribemex.kisslive.util.setOpenBackGroundNotificationCache
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum
import com.google.gson.reflect.TypeToken
import com.netease.htprotect.HTProtect
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus

/**
 * The view is a nullable, mutable constructor property, and every callback in the class reaches it
 * through mView?, so a call on the view quietly does nothing once the reference is gone.
 */
class PresenterMain @Inject constructor(var mView: ViewMain?) {

    /**
     * Handle of the pending on-seat countdown. startOnSeatTaskJob launches only when this is null
     * or inactive, and finishOnSeatTaskJob cancels and clears it.
     */
    private var onSeatTaskCountdownJob: Job? = null

    /**
     * Read once at construction, with an empty-string fallback when DeviceInfo has none. It is
     * sent with every uploadBehavior call in the third-party login flow.
     */
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""

    // 为 true 时忽略本地缓存，强制请求【app/getClientConfig】
    private var isNeedRefreshGetClientConfig = true

    /**
     * 处理【app/getClientConfig】配置
     */
    private fun dealClientConfig(from: String, newVersion: String) {
        DebugLog.e("", "_")
        DebugLog.e("", "dealClientConfig --> from = $from")
        // The stored version and JSON content under the two sensitive_client keys form the local
        // cache of the client config. tryGetClient also writes these keys.
        val mmkv = MMKVUtil.getInstance()
        val oldVersion = mmkv.decodePrimitive("sensitive_client_version", String::class.java)
        DebugLog.e("", "oldVersion = $oldVersion, newVersion = $newVersion")
        // Requests when the refresh flag is still set, when no version is cached, or when the
        // cached version differs. For example, a cached "12" with newVersion "13" requests, while
        // a cached "13" with the flag cleared reads the cached JSON instead.
        if (isNeedRefreshGetClientConfig || oldVersion == null || oldVersion.toString()
                .isBlank() || oldVersion != newVersion
        ) {
            DebugLog.e(
                "",
                "开始请求【app/getClientConfig】接口 --> isNeedRefreshGetClientConfig = $isNeedRefreshGetClientConfig"
            )
            AppApi.getClientConfig().compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(object : DefaultSubscriber<RespClientConfig>() {
                    override fun onSuccess(respClientConfig: RespClientConfig) {
                        if (respClientConfig.config != null) {
                            DebugLog.e("", "_")
                            DebugLog.e("", "请求【app/getClientConfig】成功 -->")
                            // The flag is cleared only here, after a response that carries a
                            // non-null config. A failed or empty response leaves later calls
                            // forced to request again.
                            isNeedRefreshGetClientConfig = false
                            // The version and the content are saved together so the cached branch
                            // can later rebuild the config without a request. setClientConfigData
                            // then applies it in memory.
                            MMKVUtil.getInstance().encodePrimitive(
                                "sensitive_client_version",
                                respClientConfig.version
                            )
                            MMKVUtil.getInstance().encodePrimitive(
                                "sensitive_client_content",
                                GsonManager.parseBean2Json(respClientConfig.config)
                            )
                            setClientConfigData(respClientConfig.config)
                        }
                    }

                    // Errors change neither the cache nor the flag, so the next call behaves
                    // exactly as this one did.
                    override fun onApiError(code: Int, message: String, data: Any?) {}

                    override fun onNetError(message: String) {}
                })
        } else {
            // In the cached branch, the stored JSON is parsed back into ClientConfig. A blank
            // cache, a parse exception, or a missing required field all lead to tryGetClient.
            val content = mmkv.decodePrimitive("sensitive_client_content", String::class.java) as String?
            if (content != null && content.isNotBlank()) {
                try {
                    val tempEntity = GsonManager.getDefaultGson()
                        .fromJson(
                            content,
                            RespClientConfig.ClientConfig::class.java
                        )
                    if (tempEntity != null) {
                        // These four fields are the ones setClientConfigData pushes into
                        // CommonInfoProvider, and a cache that lacks any of them is treated as
                        // stale.
                        if (tempEntity.userReceiveLevel == null ||
                            tempEntity.redEnvelopesInfo == null ||
                            tempEntity.wheelCommonInfo == null ||
                            tempEntity.userCostLevel == null
                        ) {
                            // tryGetClient blanks the cached version first, so the re-entered
                            // dealClientConfig fails the blank check and takes the request branch
                            // instead of coming back here.
                            tryGetClient(newVersion)
                        } else {
                            setClientConfigData(tempEntity)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    tryGetClient(newVersion)
                }
            } else {
                tryGetClient(newVersion)
            }
        }
    }

    /**
     * 处理【获取敏感词】配置
     */
    private fun dealSensitive(version: String) {
        // Fetches only when the stored sensitive-word version is missing, blank, or different from
        // the version taken from the system config. A match does nothing.
        val mmkv = MMKVUtil.getInstance()
        val oldVersion = mmkv.decodePrimitive("sensitive_word_version", String::class.java)
        if (oldVersion == null || oldVersion.toString().isBlank() || oldVersion != version) {
            AppApi.getSensitiveWord().compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(object : DefaultSubscriber<RespSensitiveWord>() {
                    override fun onSuccess(respSensitiveWord: RespSensitiveWord) {
                        // All three word lists must be non-empty before anything is written.
                        // Otherwise neither the version nor the lists are stored, and the next
                        // call with the same version fetches again.
                        if (!CollectionUtil.isEmpty(respSensitiveWord.roomInfoWord) &&
                            !CollectionUtil.isEmpty(respSensitiveWord.userInfoWord) &&
                            !CollectionUtil.isEmpty(respSensitiveWord.messageWord)
                        ) {
                            // The version is saved next to the three lists so that a later call
                            // with an equal version skips the request.
                            MMKVUtil.getInstance().encodePrimitive(
                                "sensitive_word_version",
                                respSensitiveWord.sensitiveWordsVersion
                            )
                            MMKVUtil.getInstance().encodePrimitive(
                                "room_info_word_content",
                                GsonManager.parseBean2Json(respSensitiveWord.roomInfoWord)
                            )
                            MMKVUtil.getInstance().encodePrimitive(
                                "user_info_word_content",
                                GsonManager.parseBean2Json(respSensitiveWord.userInfoWord)
                            )
                            MMKVUtil.getInstance().encodePrimitive(
                                "message_word_content",
                                GsonManager.parseBean2Json(respSensitiveWord.messageWord)
                            )
                        }
                    }

                    override fun onApiError(code: Int, message: String, data: Any?) {
                    }

                    override fun onNetError(message: String) {
                    }
                })
        }
    }

    /**
     * 房间主题和皮肤
     */
    private fun initRoomThemeAndSkin(version: String) {
        val mmkv = MMKVUtil.getInstance()

        // Both versions are read with an empty-string fallback, so the checks below can use
        // isNotBlank instead of null tests.
        val oldVersion =
            (mmkv.decodePrimitive("room_theme_skin_version", String::class.java) ?: "") as String
        val oldAnimVersion =
            (mmkv.decodePrimitive("room_theme_anim_version", String::class.java) ?: "") as String
        // The cache counts as usable only when a topic version is stored and equals the incoming
        // one, and an animation marker also exists. Any other case goes to the network in the else
        // branch.
        if (oldVersion.isNotBlank() && oldVersion == version && oldAnimVersion.isNotBlank()) {
            val topicContent =
                (mmkv.decodePrimitive("room_theme_content", String::class.java) ?: "") as String
            val topicSkinContent =
                (mmkv.decodePrimitive("room_skin_content", String::class.java) ?: "") as String
            // Matching versions with an empty theme or skin JSON are still treated as stale and
            // trigger a refetch.
            if (TextUtils.isEmpty(topicContent) || TextUtils.isEmpty(topicSkinContent)) {
                tryGetRoomThemeSkin(version)
            } else {
                try {
                    // The parsed lists are used to check that the cached JSON is readable and
                    // non-empty. An empty list lands in the if below and a parse failure in the
                    // catch, and both lead to tryGetRoomThemeSkin.
                    val theme: ArrayList<RoomThemeEntity> =
                        GsonManager.getDefaultGson().fromJson(
                            topicContent,
                            object : TypeToken<List<RoomThemeEntity>>() {}.type
                        )
                    val skin: ArrayList<RoomSkinEntity> =
                        GsonManager.getDefaultGson().fromJson(
                            topicSkinContent,
                            object : TypeToken<List<RoomSkinEntity>>() {}.type
                        )
                    if (CollectionUtil.isEmpty(theme) ||
                        CollectionUtil.isEmpty(skin) ||
                        oldAnimVersion.isNullOrBlank()
                    ) {
                        tryGetRoomThemeSkin(version)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    tryGetRoomThemeSkin(version)
                }
            }
        } else {
            AppApi.initRoomThemeAndSkin().compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(object : DefaultSubscriber<RespRoomThemeAndSkin?>() {
                    override fun onSuccess(roomThemeAndSkin: RespRoomThemeAndSkin?) {
                        if (roomThemeAndSkin != null) {
                            // Nothing is cached unless the response carries a topic version. The
                            // version itself is stored even when a list is empty.
                            if (roomThemeAndSkin.chatRoomTopicVersion != null) {
                                MMKVUtil.getInstance().encodePrimitive(
                                    "room_theme_skin_version",
                                    roomThemeAndSkin.chatRoomTopicVersion
                                )
                                if (!CollectionUtil.isEmpty(
                                        roomThemeAndSkin.topicList
                                    )
                                ) {
                                    MMKVUtil.getInstance().encodePrimitive(
                                        "room_theme_content",
                                        roomThemeAndSkin.topicList.toJson()
                                    )
                                    // The animation marker is written only together with a
                                    // non-empty topic list. For example, version "5" with an empty
                                    // topicList stores "5" but no new marker, so a blank marker
                                    // still fails the cache check on the next call with "5".
                                    MMKVUtil.getInstance().encodePrimitive(
                                        "room_theme_anim_version", "1"
                                    )
                                }
                                // Skins are stored independently of the topic list. An empty skin
                                // list leaves room_skin_content as it was.
                                if (!CollectionUtil.isEmpty(
                                        roomThemeAndSkin.topicSkinList
                                    )
                                ) {
                                    MMKVUtil.getInstance().encodePrimitive(
                                        "room_skin_content",
                                        roomThemeAndSkin.topicSkinList.toJson()
                                    )
                                }
                            }
                        }
                    }

                    override fun onApiError(code: Int, message: String, data: Any?) {}

                    override fun onNetError(message: String) {}
                })
        }
    }

    /**
     * 上麦任务计时完成
     */
    internal fun onSeatTaskDone() {
        // Reports completion for the current room from RoomDataCenter, sending a null room id as
        // an empty string. Results and errors are ignored, and no scheduler is composed, so the
        // request runs from whatever thread calls this, such as the countdown coroutine.
        val roomId = RoomDataCenter.getInstance().roomId
        ChatRoomApi.onSeatTaskDone(roomId ?: "")
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(data: Any?) {
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {

                }

                override fun onNetError(message: String?) {
                }
            })
    }

    /**
     * 【app/getClientConfig】接口 - 数据配置
     */
    private fun setClientConfigData(config: RespClientConfig.ClientConfig?) {
        // A null config is ignored. Each non-null field overwrites the matching CommonInfoProvider
        // value, while a null field leaves the previous in-memory value in place.
        config?.let {
            val userCostLevel = config.userCostLevel
            if (userCostLevel != null) {
                CommonInfoProvider.userCostLevel = userCostLevel
            }
            val userReceiveLevel = config.userReceiveLevel
            if (userReceiveLevel != null) {
                CommonInfoProvider.userReceiveLevel = userReceiveLevel
            }
            val redEnvelopesInfo = config.redEnvelopesInfo
            if (redEnvelopesInfo != null) {
                CommonInfoProvider.redEnvelopesInfo = redEnvelopesInfo
            }
            val wheelCommonInfo = config.wheelCommonInfo
            if (wheelCommonInfo != null) {
                CommonInfoProvider.wheelCommonInfo = wheelCommonInfo
            }
            // The lucky box config is not held in CommonInfoProvider; it goes through
            // saveLuckyBoxConfig, and only when it is present.
            if (config.luckyBoxConfig != null) {
                saveLuckyBoxConfig(config.luckyBoxConfig)
            }
            // Everything below only logs the red-envelope options, and it runs only while DebugLog
            // logging is on.
            if (DebugLog.logIsOpen) {
                DebugLog.e("", "_")
                DebugLog.e("", "")
                if (redEnvelopesInfo != null) {
                    DebugLog.e("", "_")
                    val countDownOptions = config.redEnvelopesInfo.sendRedEnvelopsTimeOptions
                    if (countDownOptions != null) {
                        // i is incremented before each log line, so entries are numbered from 1 in
                        // list order.
                        var i = 0
                        for (entity in countDownOptions) {
                            i++
                            DebugLog.e("", "$i = ${entity.toJson()}")
                        }
                    } else {
                        DebugLog.e("", "红包倒计时配置为空！！！")
                    }
                    DebugLog.e("", "_")
                    DebugLog.e("", "${config.redEnvelopesInfo.worldDiamondOptions}")
                    DebugLog.e("", "${config.redEnvelopesInfo.roomDiamondOptions}")
                    DebugLog.e("", "_")
                    DebugLog.e("", "${config.redEnvelopesInfo.worldSendRedEnvelopsNumOptions}")
                    DebugLog.e("", "${config.redEnvelopesInfo.roomSendRedEnvelopsNumOptions}")
                } else {
                    DebugLog.e("", "redEnvelopesInfo is null ！！！")
                }
            }
        }
    }

    /**
     *尝试获取【app/getClientConfig】接口
     */
    private fun tryGetClient(newVersion: String) {
        // Blanking both keys forces the following dealClientConfig call into its request branch,
        // because an empty stored version fails the blank check there.
        MMKVUtil.getInstance().encodePrimitive("sensitive_client_version", "")
        MMKVUtil.getInstance().encodePrimitive("sensitive_client_content", "")
        dealClientConfig("tryGetClient", newVersion)
    }

    /**
     *尝试获取【房间主题和皮肤】接口
     */
    private fun tryGetRoomThemeSkin(version: String) {
        // Clearing the version and the animation marker makes the cache check in
        // initRoomThemeAndSkin fail, so the re-entered call always goes to the network.
        MMKVUtil.getInstance().encodePrimitive("room_theme_skin_version", "")
        MMKVUtil.getInstance().encodePrimitive("room_theme_content", "")
        MMKVUtil.getInstance().encodePrimitive("room_skin_content", "")
        MMKVUtil.getInstance().encodePrimitive("room_theme_anim_version", "")
        initRoomThemeAndSkin(version)
    }

    /**
     *关闭上麦任务计时
     */
    fun finishOnSeatTaskJob() {
        // Cancelling and then nulling lets a later startOnSeatTaskJob launch a new countdown. With
        // no job, the cancel call does nothing.
        onSeatTaskCountdownJob?.cancel()
        onSeatTaskCountdownJob = null
    }

    /**
     *获取跳转数据
     */
    fun getJumpData(type: String, params: String) {
        // Resolves a type and params pair into a BannerEntity and navigates with the view's
        // context. A null entity or any error leads to no navigation.
        AppApi.getJumpData(type, params)
            .subscribe(object : DefaultSubscriber<BannerEntity?>() {
                override fun onSuccess(entity: BannerEntity?) {
                    if (entity != null) {
                        NavUtil.nav(mView?.context(), entity)
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {}

                override fun onNetError(message: String?) {}
            })
    }

    /**
     * 获取系统配置
     */
    fun getSystemConfig() {
        // The success handler fills the room caches, MMKV keys and CommonInfoProvider. It then
        // passes this response's version fields to the helpers that decide whether sensitive
        // words, client config, room themes and SVip resources need their own requests.
        AppApi.getSystemConfig().compose(RxSchedulersHelper.threadOnIOMain())
            .subscribe(object : DefaultSubscriber<RespSystemConfig>() {
                override fun onSuccess(systemConfig: RespSystemConfig) {
                    DebugLog.e("", "_")
                    DebugLog.e("", "请求【system/getSystemConfig】接口成功 -->")
                    DebugLog.e("","clientDataConfigVersion = ${systemConfig.clientDataConfigVersion}")
                    // Lists and strings in this group are cached only when non-empty, so an empty
                    // server value keeps whatever was cached before.
                    systemConfig.masterToolsList?.let {
                        if (it.isNotEmpty()) {
                            setRoomCreateToolsCache(it)
                        }
                    }
                    systemConfig.adminToolsList?.let {
                        if (it.isNotEmpty()) {
                            setRoomAdminToolsCache(it)
                        }
                    }
                    // Both managers receive the whole response, and they run before the welcome
                    // and question caches are written.
                    VCRVehicleEnterRoomAnimFrequencyControlManage.requestSystemConfigSuccess(
                        systemConfig
                    )
                    VCRMoreMenuManage.requestSystemConfigSuccess(systemConfig)
                    systemConfig.welcomeList?.let {
                        if (it.isNotEmpty()) {
                            setRoomWelcomeListCache(it)
                        }
                    }
                    systemConfig.welcomeBtn?.let {
                        if (it.isNotBlank()) {
                            setRoomWelcomeBtnCache(systemConfig.welcomeBtn)
                        }
                    }
                    systemConfig.popupSecondaryConfirmValue?.let {
                        if (it.isNotBlank()) {
                            setRoomQuestionCache(it)
                        }
                    }
                    // From here on, the setters and MMKV writes run without emptiness checks, so
                    // each call replaces the stored value. The charge and relation URLs fall back
                    // to an empty string.
                    setOpenBackGroundNotificationCache(systemConfig.openBackGroundNotification)
                    setRoomQueueTimeOutCache(systemConfig.roomQueueTimeOut)
                    MMKVUtil.getInstance().encodePrimitive(
                        "userChangeEmailLimitDayTag",
                        systemConfig.userChangeEmailLimitDay
                    )
                    MMKVUtil.getInstance().encodePrimitive(
                        "userChangePhoneLimitDayTag",
                        systemConfig.userChangePhoneLimitDay
                    )
                    MMKVUtil.getInstance().encodePrimitive(
                        "chuanYinRechargeUrlTag",
                        systemConfig.chuanYinRechargeUrl ?: ""
                    )
                    MMKVUtil.getInstance().encodePrimitive(
                        "gift_request_interval",
                        systemConfig.requestGiftInterfaceInterval
                    )
                    MMKVUtil.getInstance().encodePrimitive(
                        "adminAudioCheckSwitch",
                        systemConfig.adminAudioCheckSwitch
                    )
                    // These two assignments replace the in-memory lists directly, with no null or
                    // empty check.
                    CommonInfoProvider.userInfoInterests = systemConfig.userInfoInterests
                    CommonInfoProvider.userInfoPurpose = systemConfig.userInfoPurposes
                    MMKVUtil.getInstance().encodePrimitive(
                        "relationRuleWebUrl",
                        systemConfig.relationRuleWebUrl ?: ""
                    )
                    // The mount animation config is replaced only when the server list is
                    // non-empty.
                    if (!CollectionUtil.isEmpty(systemConfig.horseAnimationInfo)) {
                        CommonInfoProvider.setAttireMountConfigInfo(
                            systemConfig.horseAnimationInfo
                        )
                    }
                    // Each PK list is the comma-split server string; for example, "60,120,300"
                    // becomes three entries. An exception at any step stops the rest of the block,
                    // so the fields after it and the EventRingShow post are skipped.
                    try {
                        CommonInfoProvider.roomInPkLevelScoreList =
                            systemConfig.roomInPkLevelScoreList.split(",")
                        CommonInfoProvider.roomInPkTimeOperationList =
                            systemConfig.roomInPkTimeOperationList.split(",")
                        CommonInfoProvider.roomPkPersonNumbersList =
                            systemConfig.roomPkPersonNumbersList.split(",")
                        CommonInfoProvider.roomInPkActivityPageUrl = systemConfig.roomInPkActivityPageUrl //活动页面地址字段
                        // Posted after the activity page URL is set but before the help page URL
                        // is assigned.
                        EventBus.getDefault().post(EventRingShow())
                        CommonInfoProvider.roomInPkHelpPageUrl = systemConfig.roomInPkHelpPageUrl //帮助页面地址字段
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A null or blank value is stored as an empty string under the delete-account
                    // key.
                    MMKVUtil.getInstance().encodePrimitive(
                        "DELETE_ACCOUNT",
                        if (systemConfig.iosDeleteAccount.isNullOrBlank()) {
                            ""
                        } else {
                            systemConfig.iosDeleteAccount
                        }
                    )
                    // Each of these four calls compares a version from this response with its own
                    // cached version. It requests only when they differ or when the cache is
                    // unusable.
                    dealSensitive(systemConfig.sensitiveWordsVersion)
                    dealClientConfig(
                        "【system/getSystemConfig】接口请求成功",
                        systemConfig.clientDataConfigVersion
                    )
                    initRoomThemeAndSkin(systemConfig.chatRoomTopicVersion)
                    // Skips storing when the server sends the literal text "null".
                    if (systemConfig.chatRoomGiftLimitOpts != "null") {
                        MMKVUtil.getInstance().encodePrimitive(
                            "chatRoomGiftLimitOpts",
                            systemConfig.chatRoomGiftLimitOpts
                        )
                    }
                    // The version is passed as its toString form, and setSVipRes compares it as a
                    // string with the cached version.
                    setSVipRes(systemConfig.svipResourceFileVersion.toString())

                    // The audio scenario and profile are converted with toInt before being stored.
                    // A null field leaves the previous value.
                    systemConfig.agoraAudioType?.let {
                        CommonInfoProvider.agoraAudioTypeScenario = it.toInt()
                    }

                    systemConfig.agoraAudioProfile?.let {
                        CommonInfoProvider.agoraAudioTypeProfile = it.toInt()
                    }

                    // True only when the upload type equals the value of the HWOBS constant; any
                    // other type sets it false.
                    CommonInfoProvider.hwOBS = Constants.UploadType.HWOBS.value == systemConfig.fileUploadType

                    DebugLog.e("", "_")
                    DebugLog.e("", "请求 [system/getSystemConfig] 接口成功 --> ")
                    DebugLog.e(
                        "",
                        "micNoiseCancellationDefaultStatus = ${systemConfig.micNoiseCancellationDefaultStatus}"
                    )
                    // 麦克风降噪默认开关
                    CommonInfoProvider.micNoiseCancellationDefaultStatus =
                        systemConfig.micNoiseCancellationDefaultStatus == 1
                    // A stored noise-reduction key means the user has already set the switch. Only
                    // when the key is absent does the server default become the room switch value.
                    val isExistSwitch =
                        MMKVUtil.getInstance().getMMKV().containsKey(
                            SerializedCacheKeyEnum.VCRMicrophoneNoiseReductionSwitch.name
                        )

                    if (!isExistSwitch) {
                        DebugLog.e(
                            "",
                            "用户还未主动设置过【降噪开关】，以服务端的初始值为准-->"
                        )
                        RoomDataCenter.getInstance()
                            .microphoneNoiseReductionSwitch = CommonInfoProvider.micNoiseCancellationDefaultStatus
                    }
                }

                // Errors are ignored. Nothing cached changes, so the next getSystemConfig call
                // repeats the whole sequence.
                override fun onApiError(code: Int, message: String, data: Any?) {
                }

                override fun onNetError(message: String) {
                }
            })
    }

    /**
     *退出登录
     */
    fun logout() {
        // On success, the cached NIM credentials are dropped and EventMainExit is posted. API
        // errors show the server message, network errors show a fixed string, and neither clears
        // the session.
        AppApi.appLogout().subscribe(object : DefaultSubscriber<RespLogout?>() {
            override fun onSuccess(logout: RespLogout?) {
                CommonInfoProvider.cacheNIMId = null
                CommonInfoProvider.cacheNIMPwd = null
                EventBus.getDefault().post(EventMainExit())
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                toast(message)
            }

            override fun onNetError(message: String?) {
                toast(R.string.net_error)
            }
        })
    }

    /**
     *图片预加载
     */
    fun preloadResource(image: String?) {
        // Returns early for null or blank input. Otherwise, the URL built by
        // StringUtil.getImageUrl goes either to SVGADispatcher or to Loader for preloading,
        // depending on the contains check below.
        if (image.isNullOrBlank()) {
            return
        }

        if (image!!.contains("")) {
            SVGADispatcher.getInstance()
                .setSVGA(null, StringUtil.getImageUrl(image, ""))

        } else {
            Loader.load(
                StringUtil.getImageUrl(
                    image,
                    ""
                ), null
            )
        }
    }

    /**
     * 邮箱登录
     */
    fun reEmailLogin(
        authCode: String, email: String, pwd: String, type: Int,
        task: Constants.ReLoginTask?, restoreAccountFlag: Boolean = false
    ) {
        // The request sends StringUtil.getPassword(pwd). On success, the view receives
        // reLoginSuccess with the same task, so it can tell which pending re-login finished.
        UserApi.emailLogin(
            authCode,
            email,
            StringUtil.getPassword(pwd),
            type,
            restoreAccountFlag
        ).subscribe(object : DefaultSubscriber<RespLogin?>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.reLoginFailed("", code, message, task)
            }

            override fun onSuccess(login: RespLogin?) {
                login?.user?.let {
                    // The account data is saved only when the response has a user. The login type
                    // and password below are written in either case.
                    UserAccountProvider.instance().savePhoneInfo(
                        "",
                        it.authPhone,
                        pwd,
                        it.email,
                        "",
                        Constants.LoginType.Email.value.toString(),
                        it
                    )
                }
                MMKVUtil.getInstance().encodePrimitive("login_type", Constants.LoginType.Email.value)
                UserAccountProvider.instance().setPwd(pwd)
                mView?.reLoginSuccess(login, true, task)
            }

            override fun onNetError(message: String?) {
                // Network failures reach the view with code 0, since there is no API code to pass.
                mView?.reLoginFailed("", 0, message, task)
            }
        })
    }

    /**
     * 手机登录
     */
    fun rePhoneLogin(
        areaCode: String, phone: String, pwd: String,
        task: Constants.ReLoginTask?, restoreAccountFlag: Boolean = false
    ) {

        // This follows the same flow as reEmailLogin, but it also stores the phone number and
        // records the Phone login type.
        AppApi.phoneLogin(areaCode, phone, StringUtil.getPassword(pwd), restoreAccountFlag)
            .subscribe(object : DefaultSubscriber<RespLogin?>() {
                override fun onSuccess(login: RespLogin?) {
                    login?.user?.let {
                        UserAccountProvider.instance().savePhoneInfo(
                            areaCode, phone, pwd, it.email, "",
                            Constants.LoginType.Phone.value.toString(), it
                        )
                    }
                    MMKVUtil.getInstance().encodePrimitive("login_type", Constants.LoginType.Phone.value)
                    UserAccountProvider.instance().setPhone(phone)
                    UserAccountProvider.instance().setPwd(pwd)
                    mView?.reLoginSuccess(login, true, task)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.reLoginFailed("", code, message, task)
                }

                override fun onNetError(message: String?) {
                    mView?.reLoginFailed("", 0, message, task)
                }
            })
    }

    /**
     * 重补第三方登录
     */
    fun reThirdLogin(account: String?, loginType: String, task: Constants.ReLoginTask?) {
        // Only these four lowercase names map to a LoginType. Any other name, or a null or blank
        // account, makes the call a no-op with no callback to the view.
        val type = when (loginType) {
            "google" -> LoginType.GOOGLE
            "twitter" -> LoginType.TWITTER
            "line" -> LoginType.LINE
            "facebook" -> LoginType.FACEBOOK
            else -> null
        }
        if (account != null && account.isNotBlank() && type != null) {
            reThirdLogin(account, type, task)
        }
    }

    /**
     * 上报 referrer
     */
    fun reportReferrer(referrer: String) {
        // Fire-and-forget report: success and both kinds of failure are ignored.
        AppApi.reportReferrer(referrer)
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(data: Any?) {
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                }

                override fun onNetError(message: String?) {
                }
            })
    }

    fun setSVipRes(version: String) {
        // The safe cast turns a missing or non-string value into an empty string, so an empty
        // cache always triggers a request.
        val cacheVersion =
            (MMKVUtil.getInstance().decodePrimitive(
                SVipResProvider.sVipResVersionTag,
                String::class.java
            ) as? String) ?: ""
        if (cacheVersion.isBlank() || cacheVersion != version) {
            SVipApi.querySVipResList()
                .compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(object : DefaultSubscriber<RespSVipResList?>() {
                    override fun onSuccess(respSVipResList: RespSVipResList?) {
                        if (respSVipResList != null) {
                            // A missing content or file list is saved as an empty list. The stored
                            // version comes from the response itself, and EventSVipLevelChanged is
                            // posted so listeners reload the resources.
                            SVipResProvider.saveRes(
                                respSVipResList.content?.resourceFileList ?: ArrayList<RespSVipResContent>()
                            )
                            MMKVUtil.getInstance().encodePrimitive(
                                SVipResProvider.sVipResVersionTag,
                                respSVipResList.content?.svipResourceFileVersion.toString()
                            )
                            EventBus.getDefault().post(EventSVipLevelChanged())
                        }
                    }

                    override fun onApiError(code: Int, message: String?, data: Any?) {
                    }

                    override fun onNetError(message: String?) {
                    }
                })
        }
    }

    fun startOnSeatTaskJob(minute: Int) {
        // A call while a countdown is still active is ignored. For example, minute = 5 waits 5 *
        // 1000 * 60 = 300000 ms.
        if (onSeatTaskCountdownJob?.isActive != true) {
            onSeatTaskCountdownJob =
                mView?.lifecycle()?.let {
                    CoroutinesUtil.launchIO(it) {
                        delay(minute * 1000 * 60L)
                        // The task counts only if the user is on a seat when the delay ends.
                        // Leaving earlier does not cancel the job; it only skips the report.
                        if (RoomDataCenter.getInstance().isMeOnSeat) {
                            onSeatTaskDone()
                        }
                    }
                }
        }
    }

    fun updateNIMInfo() {
        // Pushes the avatar, the nickname and an extension map built from UserAccountProvider to
        // the NIM user service in a single updateUserInfo call.
        val userService = NIMClient.getService(UserService::class.java)
        val changedInfos: MutableMap<UserInfoFieldEnum, Any> =
            HashMap()
        changedInfos[UserInfoFieldEnum.AVATAR] =
            UserAccountProvider.instance().headImg
        changedInfos[UserInfoFieldEnum.Name] =
            UserAccountProvider.instance().nickName

        //设置自定义字段
        val extMap: MutableMap<String, String> = HashMap()
        // Headdress URLs and gender are added only when present, while the three level fields are
        // always written through toString.
        UserAccountProvider.instance().headDress?.headerDressAnimationUrl?.let {
            extMap["headDressAnimationUrl"] = it
        }
        UserAccountProvider.instance().headDress?.headerDressImageUrl?.let {
            extMap["headDressImageUrl"] = it
        }
        UserAccountProvider.instance().sex?.let { extMap["gender"] = it }
        extMap["nobility"] = UserAccountProvider.instance().nobility.toString()
        extMap["sVip"] = UserAccountProvider.instance().sVipLevel.toString()
        extMap["identityIdLevel"] = UserAccountProvider.instance().identityIdLevel.toString()
        changedInfos[UserInfoFieldEnum.EXTEND] = extMap
        userService.updateUserInfo(changedInfos)
    }

    fun uploadDeviceActive() {
        // The ACTIVE_INTO preference is set only in onSuccess, so the device report is repeated on
        // each call until one succeeds, and then skipped for good.
        val spUserEngine = SpUserEngine.getInstance(mView?.context())
        val active =
            spUserEngine.getBooleanPreference("ACTIVE_INTO", false)
        if (active) {
            return
        }
        AppApi.reportIMEI(SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(AppApplication.mContext))
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(response: BaseResponseEntity) {
                    spUserEngine.setBooleanPreference("ACTIVE_INTO", true)
                    //app 激活
                    track("af_active")
                    track("activation")
                }

                override fun onApiError(code: Int, message: String, data: Any?) {}
                override fun onNetError(message: String) {}
            })
    }

    fun uploadTimPushStateBackground() {
        DebugLog.e("", "_")
        DebugLog.e("", "回到后台, 开始调用 V2TIMManager.getOfflinePushManager().doBackground -->")
        // Tells the offline push manager that the app went to the background. The result is only
        // logged.
        V2TIMManager.getOfflinePushManager().doBackground(0, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                DebugLog.e("", "_")
                DebugLog.e("", "V2TIMCallback:doBackground --> onError --> code:$code, desc:$desc")
            }

            override fun onSuccess() {
                DebugLog.e("", "_")
                DebugLog.e("", "V2TIMCallback:doBackground --> onSuccess -->")
            }
        })
    }

    fun uploadTimPushStateForeground() {
        DebugLog.e("", "_")
        DebugLog.e("", "回到前台, 开始调用 V2TIMManager.getOfflinePushManager().doForeground -->")
        // Foreground counterpart of uploadTimPushStateBackground; the result is likewise only
        // logged.
        V2TIMManager.getOfflinePushManager().doForeground(object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                DebugLog.e("", "_")
                DebugLog.e("", "V2TIMCallback:doForeground --> onError --> code:$code, desc:$desc")
            }

            override fun onSuccess() {
                DebugLog.e("", "_")
                DebugLog.e("", "V2TIMCallback:doForeground --> onSuccess -->")
            }
        })
    }

    fun onDestroy() {
        // After this, callbacks still in flight find mView null and make no view calls.
        mView = null
    }

    private fun reThirdLogin(
        account: String, loginType: LoginType, task: Constants.ReLoginTask?,
        restoreAccountFlag: Boolean = false
    ) {
        // Display name sent as the type in uploadBehavior. It stays empty for any LoginType other
        // than these four.
        var type = ""
        when (loginType) {
            LoginType.GOOGLE -> type = "Google"
            LoginType.FACEBOOK -> type = "Facebook"
            LoginType.LINE -> type = "Line"
            LoginType.TWITTER -> type = "Twitter"
            else -> {}
        }
        try {
            // The work runs in the view's lifecycleScope through CoroutinesUtil.launchIO. With no
            // view or lifecycle, nothing is launched and no callback follows.
            mView?.lifecycle()?.let { it.lifecycleScope }?.let { scope ->
                CoroutinesUtil.launchIO(scope) {
                    // The token result comes first. Its code decides what uploadBehavior reports,
                    // and its token is passed to thirdLogin whatever the code was.
                    val result = HTProtect.getToken(20000, "")
                    val token = result.token
                    val code = result.code
                    if (200 == code) {
                        AppApi.uploadBehavior(
                            "",
                            null,
                            "",
                            "",
                            type,
                            "",
                            deviceId
                        )
                    } else {
                        // Non-200 codes are reported as text; for example, code 404 is sent as
                        // "404", while 200 sends an empty field.
                        AppApi.uploadBehavior(
                            "",
                            null,
                            "",
                            "",
                            type,
                            "$code",
                            deviceId
                        )
                    }
                    // The login request is made after the behavior upload in both branches.
                    AppApi.thirdLogin(account, loginType, token, restoreAccountFlag)
                        .subscribe(object : DefaultSubscriber<RespLogin?>() {
                            override fun onApiError(code: Int, message: String?, data: Any?) {
                                // For Google, a failed server login also signs out of Google on
                                // the device before the view is told.
                                if (loginType == LoginType.GOOGLE) {
                                    LoginHelper().logoutGoogle()
                                }
                                mView?.reLoginFailed("", code, message, task)
                            }

                            override fun onSuccess(login: RespLogin?) {
                                // Phone and password are blanked on every successful third-party
                                // login, before the response is checked for a user.
                                UserAccountProvider.instance().setPhone("")
                                UserAccountProvider.instance().setPwd("")
                                // Stays -1 unless loginType is one of the four handled types, and
                                // that value is then stored as login_type.
                                var value = -1
                                login?.user?.let { user ->
                                    when (loginType) {
                                        LoginType.GOOGLE -> value = Constants.LoginType.Google.value
                                        LoginType.FACEBOOK -> value = Constants.LoginType.FaceBook.value
                                        LoginType.LINE -> value = Constants.LoginType.Line.value
                                        LoginType.TWITTER -> value = Constants.LoginType.Twitter.value
                                        else -> {}
                                    }
                                    MMKVUtil.getInstance()
                                        .encodePrimitive("login_type", value)
                                    UserAccountProvider.instance().savePhoneInfo(
                                        "",
                                        user.phone, "", user.email, account,
                                        value.toString(), user
                                    )
                                }
                                mView?.reLoginSuccess(login, true, task)
                            }

                            override fun onNetError(message: String?) {
                                mView?.reLoginFailed("", 0, message, task)
                            }
                        })
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // If setting up the launch throws, a behavior record with an empty code is still
            // uploaded, and the view gets no callback.
            AppApi.uploadBehavior(
                "",
                null,
                "",
                "",
                type,
                "",
                deviceId
            )
        }
    }

    fun startHeart() {
        // Starts SystemHeartController with the application context, passing true to startHeart.
        SystemHeartController.get(AppApplication.mContext).startHeart(true)
    }
}
