/*
 * Drives a login screen by starting requests through AppApi and answering the nullable ViewLogin
 * from DefaultSubscriber callbacks. Config and agreement lookups just pass their results on. A
 * TikTok token is first exchanged for an openId, which then feeds thirdLogin. thirdLogin gets an
 * HTProtect token on an IO coroutine tied to the view's lifecycle, logs the check, and calls the
 * login API. On success it writes the session into NetInfoProvider, UserAccountProvider,
 * NativeDataHolder and MMKV, then tells the view whether the user registered or logged in.
 */
package com.bribemex.kisslive.presenter

import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.LoginType
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.RespLoginConfig
import com.bribemex.kisslive.net.bean.resp.RespSettingAbout
import com.bribemex.kisslive.net.bean.resp.RespTikTokId
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.view.ViewLogin
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.LoginHelper
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.writeUserDataToFile
import com.netease.htprotect.HTProtect
import javax.inject.Inject

/**
 * Every callback reaches the view through a safe call, so with a null view the results reduce to
 * toasts and stored data.
 */
class PresenterLogin @Inject constructor(private var view: ViewLogin?) {

    /**
     * Computed once when the presenter is built, with an empty string when DeviceInfo has no id,
     * and sent with every behavior upload in thirdLogin.
     */
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""

    /**
     * Every failure passes null to getConfigSuccess, so the view handles success and failure in
     * one callback and is never left without an answer.
     */
    fun getConfig() {
        view?.showLoading()
        AppApi.getLoginConfig().subscribe(object : DefaultSubscriber<RespLoginConfig>() {
            override fun onSuccess(data: RespLoginConfig?) {
                view?.hideLoading()
                view?.getConfigSuccess(data)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()
                view?.getConfigSuccess(null)
            }

            override fun onNetError(msg: String?) {
                view?.hideLoading()
                view?.getConfigSuccess(null)
            }

        })
    }

    /**
     * 获取用户反馈地址
     */
    fun loadFeedback(go: Boolean) {
        view?.showLoading()
        // Only this subscriber receives the response class name; go is handed back unchanged so
        // the view decides whether to open the URL.
        AppApi.getSystemAgreement("feedback").subscribe(object : DefaultSubscriber<RespSettingAbout>(RespSettingAbout::class.java.name) {
            override fun onSuccess(data: RespSettingAbout?) {
                view?.hideLoading()
                view?.getFeedbackSuccess(data?.url, go)
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()
                msg.toast()
            }

            override fun onNetError(msg: String?) {
                view?.hideLoading()
                R.string.net_error.toast()
            }
        })
    }


    /**
     * 隐私协议
     */
    fun loadPrivacyProtocol() {
        // No loading indicator is shown here, but each path still hides it; a null response gives
        // no callback, and a null url becomes an empty string.
        AppApi.getSystemAgreement("privacyProtocol").subscribe(object : DefaultSubscriber<RespSettingAbout>() {
            override fun onSuccess(data: RespSettingAbout?) {
                view?.hideLoading()
                if (data != null)
                    view?.getPrivacyProtocolSuccess(data.url ?: "")
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()
            }

            override fun onNetError(msg: String?) {
                view?.hideLoading()
            }
        })
    }

    /**
     * 用户协议
     */
    fun loadUserAgreement() {
        // Same flow as the privacy protocol, using the userAgreement key and
        // getUserAgreementSuccess.
        AppApi.getSystemAgreement("userAgreement").subscribe(object : DefaultSubscriber<RespSettingAbout>() {
            override fun onSuccess(data: RespSettingAbout?) {
                view?.hideLoading()
                if (data != null)
                    view?.getUserAgreementSuccess(data.url ?: "")

            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()

            }

            override fun onNetError(msg: String?) {
                view?.hideLoading()

            }
        })
    }

    /**
     * 获取Tiktok openId
     */
    fun reqTikTokId(accessToken: String?, openId: String?) {
        view?.showLoading()
        AppApi.reqTikTokId(accessToken, openId).subscribe(object : DefaultSubscriber<RespTikTokId>() {
            override fun onSuccess(data: RespTikTokId?) {
                // isNullOrBlank is true for a null response as well as a blank openId, so both
                // count as failure even though the request succeeded.
                if (data?.openId.isNullOrBlank()) {
                    view?.hideLoading()
                    "获取openId失败".toastNow()
                } else {
                    // Loading stays visible because thirdLogin carries on; data is non-null here,
                    // since a null data would have taken the branch above.
                    thirdLogin(data!!.openId ?: "", LoginType.TIKTOK)
                }
            }

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()
                msg.toast()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toast()
                view?.hideLoading()
            }
        })
    }

    /**
     * 第三方登录
     * @param account 第三方登录返回的识别码
     */
    fun thirdLogin(account: String, loginType: LoginType, restoreAccountFlag: Boolean = false) {
        // This label is used only in the behavior uploads; any other login type is logged with an
        // empty string.
        val type = when (loginType) {
            LoginType.FACEBOOK -> "Facebook"
            LoginType.GOOGLE -> "Google"
            LoginType.LINE -> "Line"
            LoginType.TWITTER -> "Twitter"
            LoginType.TIKTOK -> "TikTok"
            else -> ""
        }

        try {
            // The login runs only when the view supplies a lifecycle scope; with no view or scope
            // nothing is launched.
            view?.lifecycle()?.lifecycleScope?.let { scope ->
                CoroutinesUtil.launchIO(scope) {
                    // The token is passed to thirdLogin whatever its code; the code only decides
                    // whether the upload records success or includes the failing code.
                    val s = HTProtect.getToken(20000, "YOUR_HTPROTECT_APP_ID")
                    val nrtcToken = s.token
                    val code = s.code
                    if (200 == code)
                        AppApi.uploadBehavior("易盾验证", null, "调起", "登录", type, "验证成功", deviceId)
                    else
                        AppApi.uploadBehavior("易盾验证", null, "调起", "登录", type, "验证失败,code:$code", deviceId)
                    // restoreAccountFlag defaults to false and is forwarded unchanged to the login
                    // request.
                    AppApi.thirdLogin(account, loginType, nrtcToken, restoreAccountFlag).subscribe(object : DefaultSubscriber<RespLogin>() {
                        override fun onSuccess(data: RespLogin?) {
                            val userId = data?.user?.userId ?: ""
                            val nickName = data?.user?.nickName ?: ""

                            HTProtect.setRoleInfo(
                                "YOUR_HTPROTECT_APP_ID",
                                userId,
                                nickName,
                                data?.user?.userId ?: "",
                                null,
                                0,
                                null
                            )
                            // Serializing and writing the response runs on its own IO launch, so
                            // the rest of the success handling does not wait for the file.
                            CoroutinesUtil.launchIO {
                                data?.toJson()?.let {
                                    writeUserDataToFile(it)
                                }
                            }
                            // The network layer gets the user id and token before anything else is
                            // stored, so requests made from later callbacks carry them.
                            NetInfoProvider.setUserId(data?.user?.userId ?: "")
                            NetInfoProvider.setHttpToken(data?.tk ?: "")
                            // The block runs only for a non-null response; a null one falls to
                            // onNetError(null), which toasts and hides loading.
                            data?.run {
                                UserAccountProvider.instance().setGm(isGm ?: "")
                                // Stored as a Boolean that is true only for the exact string "1";
                                // null gives false.
                                NativeDataHolder.saveData("hideLotteryGuideEntrance", "1" == (hideLotteryGuideEntrance ?: ""))
                                // When the switch is true, a "1" flag and a reward entity are
                                // saved; false or null sets the flag to an empty string and saves
                                // no entity.
                                if (registerTaskSwitch == true) {
                                    NativeDataHolder.saveData("taskRewardShowSwitchTag", "1")
                                    NativeDataHolder.saveData(
                                        "taskRewardDataTag",
                                        TaskRewardFullEntity(registerRewardTitle ?: "", registerRewardDesc ?: "", registerRewardList ?: emptyList())
                                    )
                                } else {
                                    NativeDataHolder.saveData("taskRewardShowSwitchTag", "")
                                }
                                //签到乐透
                                if (dailyLoginTaskSwitch == true) {
                                    NativeDataHolder.saveData("taskRewardShowSwitchTag1", "1")
                                    NativeDataHolder.saveData(
                                        "taskRewardDataTag1",
                                        TaskRewardFullEntity(
                                            dailyLoginRewardTitle ?: "",
                                            dailyLoginRewardDesc ?: "",
                                            dailyLoginRewardList ?: emptyList()
                                        )
                                    )
                                } else {
                                    NativeDataHolder.saveData("taskRewardShowSwitchTag1", "")
                                }
                                //签到乐透 end

                                // 每日首次登录弹窗
                                val lastFetchTimeStr =
                                    MMKVUtil.getInstance().decodePrimitive("autoShowLotteryDialogDayLimit", String::class.java) as String? ?: ""
                                // The stored value is a millisecond timestamp string. If the last
                                // write was at 9:00 and this login is at 15:00 on the same day,
                                // nothing changes. If this login is on the next day, the flag is
                                // recomputed from loginNextDay and the timestamp is refreshed.
                                if (!lastFetchTimeStr.isNullOrBlank()) {
                                    val lastFetchTime = lastFetchTimeStr.toLong()
                                    if (!TimeUtil.isSameDay(lastFetchTime, System.currentTimeMillis())) {
                                        NativeDataHolder.saveData("autoShowLotteryDialog", "1" == (loginNextDay ?: ""))
                                        MMKVUtil.getInstance().encodePrimitive("autoShowLotteryDialogDayLimit", System.currentTimeMillis().toString())
                                    }
                                } else {
                                    // With no stored timestamp, as on a first login, the flag and
                                    // timestamp are always written.
                                    NativeDataHolder.saveData("autoShowLotteryDialog", "1" == (loginNextDay ?: ""))
                                    MMKVUtil.getInstance().encodePrimitive("autoShowLotteryDialogDayLimit", System.currentTimeMillis().toString())
                                }
                                // 每日首次登录弹窗 end
                                UserAccountProvider.instance().setPhone("")
                                // Phone and password are reset to empty for this account before
                                // the user cache is written.
                                UserAccountProvider.instance().setPwd("")
                                UserAccountProvider.instance().user?.let { InfoCacheUtil.infoCacheWrite(it) }
                                data?.relationInfo?.let { CommonInfoProvider.saveRelationInfo(it) }
                                data?.mountParam?.let { CommonInfoProvider.saveMountParam(it) }

                                data?.cpActivityTop?.let {
                                    // These keys are suffixed with the userId currently held by
                                    // UserAccountProvider, which keeps the values separate per
                                    // account.
                                    MMKVUtil.getInstance().encodePrimitive("cpActivityTop_userId" + UserAccountProvider.instance().userId, it.userId)
                                    MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_headImg" + UserAccountProvider.instance().userId, it.headImg)
                                }
                                // These two keys are written even when the response has no value,
                                // so an empty string replaces any earlier one.
                                MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_url" + UserAccountProvider.instance().userId, data?.cpActivityTopUrl ?: "")
                                MMKVUtil.getInstance().encodePrimitive("cpActivityTopId_img" + UserAccountProvider.instance().userId, data?.cpActivityIconUrl ?: "")

                                data?.user?.let { user ->
                                    UserAccountProvider.instance().save("请求【app/apiThirdLoginEx】接口成功", user, true)
                                    CommonInfoProvider.saveLoginInfo(data)
                                    // Google, Facebook, Line and Twitter map to their Constants
                                    // codes, and any other type stores -1. The same number is
                                    // written under login_type and passed as a string below.
                                    val t = when (loginType) {
                                        LoginType.GOOGLE -> Constants.LoginType.Google.value
                                        LoginType.FACEBOOK -> Constants.LoginType.FaceBook.value
                                        LoginType.LINE -> Constants.LoginType.Line.value
                                        LoginType.TWITTER -> Constants.LoginType.Twitter.value
                                        else -> -1
                                    }
                                    MMKVUtil.getInstance().encodePrimitive("login_type", t)
                                    // The third-party account identifier is saved together with
                                    // the user's phone and email.
                                    UserAccountProvider.instance().savePhoneInfo("", user.phone, "", user.email, account, t.toString(), user)
                                }

                                // A new user, marked by isNewUser equal to "1", goes to
                                // registerSuccess. Everyone else goes to loginSuccess with two
                                // flags, each true only for "1".
                                view?.let { it1 ->
                                    if ("1" == isNewUser) it1.registerSuccess(data)
                                    else it1.loginSuccess("1" == isSkipUserInfoPage, "1" == jumpToData)
                                }
                            } ?: onNetError(null)
                        }

                        override fun onNetError(msg: String?) {
                            R.string.net_error.toast()
                            view?.hideLoading()
                        }

                        override fun onApiError(code: Int, msg: String?, data: Any?) {
                            view?.hideLoading()
                            // On a Google login, any API error also signs out of Google before the
                            // error is shown.
                            if (loginType == LoginType.GOOGLE) {
                                LoginHelper().logoutGoogle()
                            }
                            when (code) {
                                // Codes 25993 and 25994 open showDeviceNumLimitDialog, and 32999
                                // opens showCancellationDialogThird with the account and type for
                                // a retry. Every other code toasts the server message.
                                25993, 25994 -> view?.showDeviceNumLimitDialog(msg ?: "")
                                32999 -> view?.showCancellationDialogThird(account, loginType)
                                else -> msg.toast()
                            }
                        }
                    })
                }
            }


        } catch (e: Exception) {
            // An exception thrown while starting the login hides loading and uploads a failed
            // check with the same label, but no code.
            view?.hideLoading()
            e.printStackTrace()
            AppApi.uploadBehavior("易盾验证", null, "调起", "登录", type, "验证失败", deviceId)
        }


    }

}
