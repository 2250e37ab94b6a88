/*
 * Logs the current user into one of two IM SDKs, picked by IMManager.isTIM(), and retries failed
 * logins on a main-thread timer. doLogin is the entry point: it rejects blank credentials, caches
 * them, runs a one-time SDK setup, then calls loginTIm or loginNIm. Both SDK callbacks end in
 * either loginSuccess or loginFailed. loginFailed may schedule retryLogin, which calls doLogin
 * again after a delay, while loginSuccess cancels any queued retry and resets the counter. The
 * init flags, retry counter and handler live in this singleton and are shared by every login
 * attempt.
 */
package com.bribemex.kisslive.im.manager

import android.os.Handler
import android.os.Looper

import cn.dranovel.other.utils.ApplicationSingleton
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventMainExit
import com.bribemex.kisslive.eventbus.EventNIMLoginSuccess
import com.bribemex.kisslive.im.getNIMSDKErrorCodeDesc
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespTencentImUserSig
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.IMMsgDispatcher
import com.bribemex.kisslive.nim.cache.IMCache
import com.bribemex.kisslive.nim.cache.IMLoginInfo
import com.bribemex.kisslive.nim.cache.IMUserConfig
import com.bribemex.kisslive.util.LogHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMLogListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMUserStatus

import org.greenrobot.eventbus.EventBus

object ImLoginManager {

    /**
     * Once-per-process guards for SDK setup, so dispatcher observers are not registered again on
     * every retry.
     */
    private var isInitNIMComplete = false
    private var isInitTIMComplete = false

    /**
     * Delay in milliseconds between a failed attempt and the next scheduled doLogin.
     */
    private val reDuration: Long = 5000

    private val reMaxTimes = 3

    /**
     * Number of retries already run. It is compared against reMaxTimes in retryLogin and goes back
     * to zero only in releaseReLoginJob, that is, after a successful login.
     */
    private var reTimes = 0

    /**
     * Bound to the main looper, so delayed retries always run on the main thread, whichever thread
     * the SDK reported the failure on.
     */
    private var handlerForLoginRetry = Handler(Looper.getMainLooper())

    ///////////////////////////////////////////////////////////////

    private fun initNIM() {
        if (isInitNIMComplete) {
            return
        }
        // The flag is set before registering, so a later call returns early even if this first one
        // is still running.
        isInitNIMComplete = true
        IMMsgDispatcher.get().registerObservers(true)
    }

    private fun initTIM() {
        if (isInitTIMComplete) {
            return
        }
        IMManager.createTIMLocalCacheDirs()
        //构造配置信息
        val config = V2TIMSDKConfig()
        config.setLogLevel(4)
        config.setLogListener(object : V2TIMLogListener() {
            override fun onLog(logLevel: Int, logContent: String) {
                LogHelper.e("IM_Log", "logLevel:${logLevel},  logContent:${logContent}")
            }
        })

        //设置 SDK 监听回调
        V2TIMManager.getInstance().addIMSDKListener(object : V2TIMSDKListener() {
            // Being kicked because another device logged in is sent out as an EventMainExit with
            // tag 1 and a localized reason string.
            override fun onKickedOffline() {
                LogHelper.e("IM_Log", "onKickedOffline()")
                super.onKickedOffline()
                run {
                    val event = EventMainExit()
                    event.tag = 1
                    event.exitReason =
                        AppApplication.mContext.resources.getString(R.string.logged_another_device)
                    EventBus.getDefault().post(event) // 登录了其他设备，当前设备被踢下线
                }
            }

            override fun onUserInfoChanged(userInfoList: List<V2TIMUserFullInfo>) {
                LogHelper.e("IM_Log", "onUserInfoChanged()")
                super.onUserInfoChanged(userInfoList)
            }

            override fun onUserStatusChanged(userStatusList: List<V2TIMUserStatus>) {
                LogHelper.e("IM_Log", "onUserStatusChanged()")
                super.onUserStatusChanged(userStatusList)
            }

            override fun onUserSigExpired() { //票据过期，需要重新生成
            }

            override fun onSelfInfoUpdated(info: V2TIMUserFullInfo) {}
            override fun onConnecting() {
                LogHelper.e("IM_Log", "onConnecting()")
                super.onConnecting()
            }

            override fun onConnectSuccess() {
                LogHelper.e("IM_Log", "onConnectSuccess()")
                super.onConnectSuccess()
            }

            override fun onConnectFailed(code: Int, error: String) {
                LogHelper.e("IM_Log", "onExperimentalNotify($code,$error)")
                super.onConnectFailed(code, error)
            }

            override fun onAllReceiveMessageOptChanged(receiveMessageOptInfo: V2TIMReceiveMessageOptInfo) {
                LogHelper.e("IM_Log", "onAllReceiveMessageOptChanged()")
                super.onAllReceiveMessageOptChanged(receiveMessageOptInfo)
            }

            override fun onExperimentalNotify(key: String, param: Any) {
                LogHelper.e("IM_Log", "onExperimentalNotify($key,$param)")
                super.onExperimentalNotify(key, param)
            }
        })
        // 腾讯云APPID
        val mTencentAppId = IMManager.getTencentAppId()
        // The SDK is initialised before the dispatcher registers its observers. The completion
        // flag is set last, so if anything above throws, the next doLogin runs this setup again.
        V2TIMManager.getInstance().initSDK(AppApplication.mContext, mTencentAppId, config)
        DebugLog.e("LJYZZTWZRFMZ", "_")
        DebugLog.e("LJYZZTWZRFMZ", "初始化腾讯SDK --> appId = $mTencentAppId")
        IMMsgDispatcher.get().registerObservers(true)
        isInitTIMComplete = true
    }

    ///////////////////////////////////////////////////////////////

    // 登录失败，不同的 失败code码 做不同的处理
    internal fun loginFailed(
        isTIM: Boolean,
        code: Int,
        message: String,
        userId: String,
        imPwd: String
    ) {

        // Tencent failures always retry, whatever the code. For NetEase, codes 301, 302, 419 and
        // 422 stop without a retry, while every other code retries. Example: onFailed(302) ends
        // here, but onException passes code 0 and so schedules a retry.
        if (isTIM) {
            retryLogin(userId, imPwd)
        } else {
            when (code) {
                301 -> {}
                302 -> {}
                419 -> {}
                422 -> {}
                else -> {
                    // 其他失败code码，需要重试
                    retryLogin(userId, imPwd)
                }
            }
        }
    }

    ////////////////////////////////////////////

    private fun loginNIm(userId: String, imPwd: String) {
        DebugLog.e("MNPUJOYESZWSQOU", "_")
        DebugLog.e("MNPUJOYESZWSQOU", "_")

        // The current status is read only for the log line below; it does not change the login
        // path.
        val status: StatusCode = NIMClient.getStatus()
        DebugLog.e(
            "MNPUJOYESZWSQOU",
            "loginNIm --> accid = $userId, token = ***, NIMClient.getStatus() = $status, IMCache.getAccount() = ${IMCache.getAccount()}"
        )

        val mLoginInfo = LoginInfo(userId, imPwd)
        val invocation =
            NIMClient.getService(AuthService::class.java).login(mLoginInfo)
        invocation.setCallback(object : RequestCallback<LoginInfo?> {
            override fun onSuccess(param: LoginInfo?) {

                DebugLog.e("MNPUJOYESZWSQOU", "loginNIm --> onSuccess : accid = $userId, token = ***")

                DebugLog.showDebugToast("Nim Login onSuccess")

                // Account and token are saved before loginSuccess runs, so code that reacts to the
                // success event can already read them from IMCache and IMLoginInfo.
                IMCache.setAccount(userId)

                IMLoginInfo.saveUserAccount(userId)
                IMLoginInfo.saveUserToken(imPwd)

                loginSuccess()
            }

            override fun onFailed(code: Int) {
                DebugLog.e("MNPUJOYESZWSQOU", "loginNIm --> onFailed : code = $code")
                DebugLog.showDebugToast("【云信】登录失败, code = ${code}, 原因 = ${code.getNIMSDKErrorCodeDesc()}")
                loginFailed(false, code, "", userId, imPwd)
            }

            override fun onException(exception: Throwable) {
                DebugLog.e("MNPUJOYESZWSQOU", "loginNIm --> onException : exception = ${exception.message}")
                DebugLog.showDebugToast("【云信】登录失败, exception = ${exception.message}")
                // A missing exception message becomes an empty string, and code 0 sends this case
                // to the retry branch of loginFailed.
                loginFailed(false, 0, exception.message ?: "", userId, imPwd)
            }
        })
    }

    internal fun loginSuccess() {

        // Runs first, so that a retry still queued from an earlier failure cannot log in again
        // after success. It also restores the full retry budget for later failures.
        releaseReLoginJob()

        EventBus.getDefault().post(EventNIMLoginSuccess()) //登录成功

        // The backend is checked again here instead of being passed in, so the branch follows
        // IMManager.isTIM() at the moment of success.
        val isTIM = IMManager.isTIM()

        if (isTIM) {
            // 本地会话初始化
            ChatMessageManager.getInstance().init(true)

            ImUserInfoManager.setUserInfo()

            setOfflinePushConfig()
        } else {
            // If no status-bar config was saved before, one is seeded from IMCache. It is then
            // applied along with the notification toggle.
            if (IMUserConfig.getStatusConfig() == null) {
                IMUserConfig.setStatusConfig(IMCache.getNotificationConfig())
            }
            NIMClient.updateStatusBarNotificationConfig(IMUserConfig.getStatusConfig())

            NIMClient.toggleNotification(IMUserConfig.getNotificationToggle())
        }
    }

    ///////////////////////////

    private fun loginTIm(userId: String, imPwd: String) {
        DebugLog.e("LJYZZTWZRFMZ", "_")
        DebugLog.e("LJYZZTWZRFMZ", "loginTIm --> userID = $userId , userSig = ***")
        V2TIMManager.getInstance().login(userId, imPwd, object : V2TIMCallback {
            override fun onSuccess() {
                DebugLog.e("LJYZZTWZRFMZ", "_")
                DebugLog.e("LJYZZTWZRFMZ", "loginTIm --> onSuccess : userId = ${userId}")
                DebugLog.showDebugToast("Tim Login onSuccess")

                loginSuccess()
            }

            override fun onError(code: Int, desc: String) {
                DebugLog.e("LJYZZTWZRFMZ", "_")
                DebugLog.e("LJYZZTWZRFMZ", "loginTIm --> onError : code = ${code}, desc = ${desc}")
                DebugLog.showDebugToast("【腾讯】登录失败, code = ${code}, desc = ${desc}")
                loginFailed(true, code, desc, userId, imPwd)
            }
        })
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun releaseReLoginJob() {
        // A null token removes every pending runnable on this handler, meaning all queued retries.
        handlerForLoginRetry.removeCallbacksAndMessages(null)
        reTimes = 0
    }

    // 登录重试
    private fun retryLogin(userId: String, imPwd: String) {
        DebugLog.e("AGWZVXIGGTHBV", "_")
        DebugLog.e("AGWZVXIGGTHBV", "retryLogin --> userId = $userId")

        // Trace, assuming each failure arrives after the previous retry runnable has finished:
        // failures seen at reTimes 0, 1 and 2 each schedule a retry and bump the count, and the
        // failure at 3 stops. That gives at most four attempts in all.
        if (reTimes < reMaxTimes) {


            DebugLog.e("AGWZVXIGGTHBV", "等待5秒后，开始重试 --> userId = $userId, reTimes = $reTimes")

            handlerForLoginRetry.postDelayed({
                doLogin(
                    userId,
                    imPwd
                )
                // The count rises only after doLogin returns, not when the retry is scheduled.
                // Several failures reported before one retry runs can therefore queue several
                // runnables.
                reTimes++

            }, reDuration)
        } else {
            DebugLog.e("AGWZVXIGGTHBV", "已经超过最大重试次数，不再重试 --> userId = $userId")
            DebugLog.showDebugToast("IM登录重试彻底失败！！！")
        }
    }


    private fun setOfflinePushConfig() {
        DebugLog.e("VDMKHNEVLVAM", "_")
        DebugLog.e(
            "VDMKHNEVLVAM",
            "腾讯IM登录成功, 开始配置离线推送 --> loginUserId = ${V2TIMManager.getInstance().loginUser} , loginStatus = ${V2TIMManager.getInstance().loginStatus}"
        )
        try {
            // Offline push is set up only on devices where Play services report SUCCESS. Otherwise
            // it is skipped, with a log line only.
            if (isGoogleServiceSupport()) {
                DebugLog.e("VDMKHNEVLVAM", "当前设备支持谷歌服务 -->")

                // The token arrives asynchronously. The surrounding try/catch only covers the
                // synchronous setup, not exceptions thrown later inside this listener.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        DebugLog.e(
                            "VDMKHNEVLVAM",
                            "OnCompleteListener:onComplete : 任务执行失败 !!!"
                        )
                        return@addOnCompleteListener
                    }
                    DebugLog.e(
                        "VDMKHNEVLVAM",
                        "OnCompleteListener:onComplete : 任务执行 成功 --> token = ${task.result}"
                    )

                    // The offline push config pairs the fixed number below with the Firebase token
                    // from the completed task.
                    val config = V2TIMOfflinePushConfig(
                        7959L,
                        task.result
                    )
                    // Success and failure of the push registration are only logged; neither one
                    // affects the login state.
                    V2TIMManager.getOfflinePushManager().setOfflinePushConfig(
                        config,
                        object : V2TIMCallback {
                            override fun onSuccess() {
                                DebugLog.e(
                                    "VDMKHNEVLVAM",
                                    "V2TIMCallback:onSuccess : 设置离线推送配置成功 !!!"
                                )
                            }

                            override fun onError(code: Int, desc: String) {
                                DebugLog.e(
                                    "VDMKHNEVLVAM",
                                    "V2TIMCallback:onError : code = $code, desc = $desc"
                                )
                            }

                        })
                }
            } else {
                DebugLog.e("VDMKHNEVLVAM", "当前设备 不支持谷歌服务 !!!!!!!!!!!!!!!!!!!!!!!!!!")

            }
        } catch (e: Exception) {
            DebugLog.e("VDMKHNEVLVAM", "setOfflinePushConfig --> exception = ${e.message}")
            LogHelper.e("IM_Log", "setOfflinePushConfig exception: ${e.message}")
        }
    }

    fun doLogin(cacheNIMId: String?, cacheNIMPwd: String?) {

        // Null or blank credentials return at once. No callback fires, so no retry is scheduled
        // and the retry counter stays as it is.
        if (cacheNIMId.isNullOrBlank() || cacheNIMPwd.isNullOrBlank()) {
            return
        }

        // The credentials are stored before the SDK work starts, so they stay cached even if the
        // login later fails.
        CommonInfoProvider.cacheNIMId = cacheNIMId
        CommonInfoProvider.cacheNIMPwd = cacheNIMPwd
        IMCache.setContext(AppApplication.mContext)

        // The backend check decides both which SDK is initialised and which login is called. The
        // init call always comes first, because the login methods rely on the SDK already being
        // set up.
        if (IMManager.isTIM()) {
            initTIM()
            loginTIm(cacheNIMId, cacheNIMPwd)
        } else {
            initNIM()
            loginNIm(cacheNIMId, cacheNIMPwd)
        }
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status, such as services missing
     * or out of date, counts as unsupported.
     */
    fun isGoogleServiceSupport(): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        val errorCode_GooglePlayApi =
            instance.isGooglePlayServicesAvailable(ApplicationSingleton.getInstance.getApplication());
        return errorCode_GooglePlayApi == ConnectionResult.SUCCESS;
    }

    // 获取腾讯IM的签名串
    private fun getTencentImUserSig(userId: String) {


        // Fetches a signature for Tencent IM. Non-blank content is passed to doLogin as the
        // password for userId. API and network errors are dropped, so no login attempt follows and
        // no retry is scheduled.
        AppApi.getTencentImUserSig()
            .subscribe(object : DefaultSubscriber<RespTencentImUserSig?>() {
                override fun onApiError(code: Int, msg: String?, extra: Any?) {
                }

                override fun onSuccess(resp: RespTencentImUserSig?) {
                    if (!resp?.content.isNullOrBlank()) {
                        doLogin(userId, resp?.content ?: "")
                    }
                }

                override fun onNetError(msg: String?) {
                }
            })
    }
}
