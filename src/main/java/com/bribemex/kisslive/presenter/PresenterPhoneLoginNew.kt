/*
 * Presenter for the phone-account screens that turns user actions into network requests through
 * AppApi and UserApi and reports each result back to the injected ViewPhoneLoginNew. Every public
 * method follows one pattern: it shows loading, subscribes a DefaultSubscriber, and in each
 * callback hides loading and either toasts an error or calls a view method. phoneLogin carries
 * most of the logic: on success it fills NetInfoProvider, UserAccountProvider, NativeDataHolder
 * and MMKV with session, feature-flag and per-user data before telling the view. The presenter
 * keeps no state between calls beyond the view reference and deviceId.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCaptcha
import com.bribemex.kisslive.net.bean.resp.RespChangeBindPhone
import com.bribemex.kisslive.net.bean.resp.RespCheckPwd
import com.bribemex.kisslive.net.bean.resp.RespCheckRegistered
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.RespUpdateUserPwd
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.view.ViewPhoneLoginNew
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.writeUserDataToFile
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.htprotect.HTProtect
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

/**
 * mView is nullable and every use goes through ?., so when the view is null the UI calls are
 * skipped while the storage work in the callbacks still runs.
 */
class PresenterPhoneLoginNew @Inject constructor(private var mView: ViewPhoneLoginNew?){

    /**
     * Read once at construction and attached to the behavior events in phoneLogin; it becomes an
     * empty string when DeviceInfo has no id.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""

    /**
     * Binds a phone to the current account; the empty fourth argument is passed to
     * AppApi.bindUserPhone as given.
     */
    fun bindUserPhone(areaCode: String, phone: String, authCode: String) {
        mView?.showLoading()
        AppApi.bindUserPhone(phone, authCode, areaCode, "").subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(data: Any?) {
                mView?.hideLoading()
                // The local account takes the new phone first, and the cached user is rewritten
                // only when UserAccountProvider holds a user.
                UserAccountProvider.instance().setPhone(phone)
                UserAccountProvider.instance().user?.let {
                    InfoCacheUtil.infoCacheWrite(it)
                }
                // The true flag marks a first bind; changeBindPhone passes false for the same view
                // callback.
                mView?.bindPhoneSuccess(phone, true)
            }
        })
    }

    fun changeBindPhone(oldPhone: String, newPhone: String, authCode: String, areaCode: String) {
        mView?.showLoading()
        UserApi.changeBindPhone(oldPhone, newPhone, authCode, areaCode).subscribe(object : DefaultSubscriber<RespChangeBindPhone>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(phoneData: RespChangeBindPhone?) {
                mView?.hideLoading()
                // On success the view receives newPhone and the false flag; nothing is written to
                // UserAccountProvider here.
                mView?.bindPhoneSuccess(newPhone, false)
            }
        })
    }

    /**
     * The phone argument is not sent to the server; it is only handed back to the view with the
     * result.
     */
    fun checkHasPwd(phone: String) {
        mView?.showLoading()
        UserApi.checkHasPwd().subscribe(object : DefaultSubscriber<RespCheckPwd>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }

            override fun onSuccess(pwd: RespCheckPwd?) {
                mView?.hideLoading()
                // A null response or null pwd becomes "", which is blank, so the view gets false;
                // only a non-blank pwd from the server yields true.
                mView?.checkHasPwd(!(pwd?.pwd ?: "").isBlank(), phone)
            }
        })
    }

    fun checkPhoneCode(phone: String, authCode: String, areaCode: String, smsCategory: String) {
        mView?.showLoading()
        AppApi.checkAuthCode(areaCode, phone, authCode, smsCategory).subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(data: Any?) {
                mView?.hideLoading()
                mView?.checkSMSSuccess(authCode, phone)
            }
        })
    }

    /**
     * 验证手机号是否注册过
     */
    fun checkRegistered(phone: String, areaCode: String) {
        mView?.showLoading()
        AppApi.checkRegistered(phone, areaCode).subscribe(object : DefaultSubscriber<RespCheckRegistered>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(registered: RespCheckRegistered?) {
                // The phone counts as registered only when a response arrives with a non-empty
                // userId; a null response or an empty userId both give false.
                mView?.checkRegisteredResult(registered != null && (registered.userId?.isNotEmpty() == true))
                mView?.hideLoading()
            }
        })
    }


    fun phoneLogin(areaCode: String, phone: String, pwd: String, smsLogin: Boolean = false) {
        mView?.showLoading()

        // The server receives StringUtil.getPassword(pwd), while the raw pwd is kept for local
        // storage below and for the cancellation dialog.
        AppApi.phoneLogin(areaCode, phone, StringUtil.getPassword(pwd), smsLogin).subscribe(object : DefaultSubscriber<RespLogin>() {
            override fun onNetError(message: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }

            /**登录成功*/
            override fun onSuccess(login: RespLogin?) {
                val userId = login?.user?.userId ?: ""
                val nickName = login?.user?.nickName ?: ""
                // Passes the logged-in user's id and nickname to the HTProtect SDK, using empty
                // strings when the response or its user is null.
                HTProtect.setRoleInfo("YOUR_HTPROTECT_APP_ID", userId, nickName, userId, null, 0, null)

                // The JSON file write runs on an IO coroutine and is not awaited, so the steps
                // below continue without waiting for it.
                CoroutinesUtil.launchIO {
                    login?.toJson()?.let { writeUserDataToFile(it) }
                }
                /**1.用户信息设置*/
                NetInfoProvider.setUserId(login?.user?.userId ?: "")
                NetInfoProvider.setHttpToken(login?.tk ?: "")
                UserAccountProvider.instance().setGm(login?.isGm ?: "")
                // Stored as a Boolean that is true only when the server sends exactly "1"; null or
                // any other value gives false.
                NativeDataHolder.saveData("hideLotteryGuideEntrance",
                    "1" == (login?.hideLotteryGuideEntrance ?: ""))
                // Registration and daily-login rewards use parallel tags, the daily ones suffixed
                // with 1. When a switch is off, only its switch tag is reset to "" and the data
                // tag is not written.
                if (login?.registerTaskSwitch == true) {
                    NativeDataHolder.saveData("taskRewardShowSwitchTag", "1")
                    NativeDataHolder.saveData("taskRewardDataTag", TaskRewardFullEntity("", login.registerRewardDesc
                        ?: "", login.registerRewardList ?: emptyList()))
                } else {
                    NativeDataHolder.saveData("taskRewardShowSwitchTag", "")
                }
                if (login?.dailyLoginTaskSwitch == true) {
                    NativeDataHolder.saveData("taskRewardShowSwitchTag1", "1")
                    NativeDataHolder.saveData("taskRewardDataTag1", TaskRewardFullEntity(login.dailyLoginRewardTitle
                        ?: "", login.dailyLoginRewardDesc ?: "", login.dailyLoginRewardList
                        ?: emptyList()))
                } else {
                    NativeDataHolder.saveData("taskRewardShowSwitchTag1", "")
                }
                behavior("登录", false, "手机号登录页面", "下一步", "登录成功", deviceId);
                // Once-per-day gate for the lottery dialog. It stores the time of the last set in
                // milliseconds as a string. If that is absent, the flag is set now; if present,
                // the flag is set only when TimeUtil.isSameDay reports a different day. Example:
                // stored yesterday evening, login this morning means set and refresh; a second
                // login today skips it and keeps the earlier flag.
                val todayLotteryTime = MMKVUtil.instance.decodePrimitive("autoShowLotteryDialogDayLimit",String::class.java) as String? ?: ""
                if(todayLotteryTime.isNotBlank()){
                    if(!TimeUtil.isSameDay(todayLotteryTime.toLong(),System.currentTimeMillis())){
                        NativeDataHolder.saveData("autoShowLotteryDialog", "1" == (login?.loginNextDay ?: ""))
                        MMKVUtil.instance.encodePrimitive("autoShowLotteryDialogDayLimit",System.currentTimeMillis().toString())
                    }
                }else{
                    NativeDataHolder.saveData("autoShowLotteryDialog", "1" == (login?.loginNextDay ?: ""))
                    MMKVUtil.instance.encodePrimitive("autoShowLotteryDialogDayLimit",System.currentTimeMillis().toString())
                }

                // A missing simpleMode or incognitoMode falls back to 2 and is stored as the
                // string "2".
                UserAccountProvider.instance().setFastMode((login?.simpleMode ?: 2).toString())
                UserAccountProvider.instance().setInvisibilityJoin((login?.incognitoMode ?: 2).toString())
                UserAccountProvider.instance().setPhone(phone)
                UserAccountProvider.instance().setPwd(pwd)
                UserAccountProvider.instance().user?.let {
                    InfoCacheUtil.infoCacheWrite(it)
                }
                login?.relationInfo?.let {
                    CommonInfoProvider.saveRelationInfo(it)
                }

                // The family keys are suffixed with the response's userId, so the user "1001"
                // writes "familyName1001". A missing userId yields the bare key "familyName".
                MMKVUtil.instance.encodePrimitive("familyName" + (login?.user?.userId ?: ""), login?.bhAchName ?: "")
                MMKVUtil.instance.encodePrimitive("familyLevel" + (login?.user?.userId ?: ""), login?.bhLevel ?: "")
                MMKVUtil.instance.encodePrimitive("familyImgUrl" + (login?.user?.userId ?: ""), login?.bhAchUrl ?: "")

                login?.mountParam?.let {
                    CommonInfoProvider.saveMountParam(it)
                }

                // The top-user id and head image are written only when cpActivityTop is present.
                // The url and icon keys below are written on every login, as "" when they are
                // missing.
                login?.cpActivityTop?.let {
                    MMKVUtil.instance.encodePrimitive("cpActivityTop_userId${UserAccountProvider.instance().userId}", it.userId)
                    MMKVUtil.instance.encodePrimitive("cpActivityTopId_headImg${UserAccountProvider.instance().userId}", it.headImg)
                }

                MMKVUtil.instance.encodePrimitive("cpActivityTopId_url${UserAccountProvider.instance().userId}", login?.cpActivityTopUrl ?: "")
                MMKVUtil.instance.encodePrimitive("cpActivityTopId_img${UserAccountProvider.instance().userId}", login?.cpActivityIconUrl ?: "")

                /**2.1登录配置信息保存*/
                login?.user?.let {
                    UserAccountProvider.instance().save("请求【app/apiLogin】接口成功", it, true)
                    UserAccountProvider.instance().savePhoneInfo(areaCode, phone, pwd, it.email,
                        "", Constants.LoginType.Phone.value.toString(), it)
                    CommonInfoProvider.saveLoginInfo(login)
                    MMKVUtil.instance.encodePrimitive("login_type", Constants.LoginType.Phone.value)
                }

                mView?.hideLoading()

                // Both flags are true only for the exact string "1", so null or any other value
                // gives false.
                mView?.loginSuccess("1" == (login?.isSkipUserInfoPage
                    ?: ""), "1" == (login?.jumpToData ?: ""))

            }

            /**登录失败*/
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()

                // Known codes open dedicated view flows: user not found, cancelled account (given
                // the raw pwd so it can retry), and device limit. Any other code shows the server
                // message as a toast.
                when (code) {
                    21135 -> /**（用户不存在）*/ {
                        mView?.userIsNotExist()
                    }
                    32999 -> /**用户已注销*/ {
                        mView?.showCancellationDialogPhone(areaCode, phone, pwd)
                    }
                    25993, 25994 /**用户已达登录设备上限*/ -> {
                        mView?.showDeviceNumLimitDialog(message ?: "")
                    }
                    else -> {
                        toast(message)
                    }
                }

                // The failure event is logged after the dispatch for every error code, with the
                // code embedded in the event text.
                behavior("登录", false, "手机号登录页面", "下一步", "登录失败,code=${code}", deviceId);
            }
        })
    }

    /**
     * 发送验证码
     */
    fun sendSms(code: String, phone: String, smsCategory: String) {
        mView?.showLoading()

        // The parameter named code is the area code; type is fixed to "1" for this request.
        val captcha = ReqGetCaptcha()
        captcha.options.type = "1"
        captcha.options.phone = phone
        captcha.options.areaCode = code
        captcha.options.smsCategory = smsCategory
        AppApi.getCaptcha(captcha).subscribe(object : DefaultSubscriber<RespCaptcha>() {
            // Inside this subscriber, code means the server error code and shadows the method's
            // parameter.
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(captcha: RespCaptcha?) {
                mView?.hideLoading()
                if (captcha != null) {
                    val dailySendCount = captcha.dailySendCount
                    // The tip dialog appears when the daily count has reached the threshold, for
                    // example 5 >= 5. It does not stop the event below from being posted.
                    if (dailySendCount != null && dailySendCount >= captcha.tipThreshold) {
                        mView?.showCodeTipDialog()
                    }
                    // Any type other than "1", including null, is treated as sent, and the event
                    // carries sendNum as text. Only "1" forwards the whole response for the
                    // captcha step.
                    if (captcha.type != "1") {
                        EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.SUCCESS, captcha.sendNum.toString()))
                    } else {//需要走验证码
                        EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.CAPTCHA, captcha))
                    }
                } else {
                    // A null body is handled like a network error: it shows the net_error toast,
                    // and hideLoading is called a second time.
                    onNetError(null)
                }
            }
        })
    }

    /**
     * 修改密码
     */
    fun updatePwd(newPwd: String, phone: String) {
        mView?.showLoading()

        // The server gets the transformed password and an empty second argument, while the local
        // account keeps the plain newPwd.
        AppApi.updateUserPwd(StringUtil.getPassword(newPwd), "").subscribe(object : DefaultSubscriber<RespUpdateUserPwd>() {
            override fun onApiError(code: Int, message: String?, data: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(message: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(pwd: RespUpdateUserPwd?) {
                mView?.hideLoading()
                UserAccountProvider.instance().setPwd(newPwd)

                // The info cache is rewritten only when a user is present, so that it holds the
                // new password state.
                UserAccountProvider.instance().user?.let {
                    InfoCacheUtil.infoCacheWrite(it)
                }

                mView?.setPwdSuccess(phone, newPwd)
            }
        })
    }
}
