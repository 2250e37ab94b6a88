/*
 * Drives the email account screens (binding or changing an email, checking an emailed code,
 * checking for a password, logging in with email, sending a verification code and setting a new
 * password) by calling the user and app APIs and reporting results to an injected ViewEmailLogin.
 * Each public method shows loading and starts one request, then handles it in a DefaultSubscriber.
 * That subscriber hides loading and either toasts the error or calls a view success callback.
 * Every view call goes through a nullable mView, so UI updates are skipped when it is null while
 * storage and analytics side effects still run. emailLogin carries most of the logic: on success
 * it fills the network, account, MMKV and NativeDataHolder stores before telling the view.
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
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCheckPwd
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.RespUpdateUserPwd
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.view.ViewEmailLogin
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
 * The view arrives by constructor injection and is held as a nullable var, so every use below goes
 * through safe calls.
 */
class PresenterEmailLogin @Inject constructor(private var mView: ViewEmailLogin?) {
    /**
     * Read once when the presenter is built and falls back to an empty string when DeviceInfo has
     * no id. It is passed as the last argument to the behavior events in checkEmailCode and
     * emailLogin, but not to the one in bindEmail.
     */
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""

    fun bindEmail(email: String) {
        mView?.showLoading()
        // DefaultSubscriber routes the outcome to exactly one of onApiError (server rejected, with
        // code and message), onNetError or onSuccess. Each branch hides loading so the spinner
        // never stays up.
        UserApi.bindEmail(email).subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.hideLoading()
                toast(msg)
            }

            override fun onNetError(e: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }

            override fun onSuccess(t: BaseResponseEntity?) {
                behavior(
                    "设置页面",
                    false,
                    "账户安全",
                    "绑定邮箱",
                    "绑定成功",
                )
                mView?.hideLoading()
                // The true flag marks a first-time bind. changeBindEmail reports the same callback
                // with false.
                mView?.bindEmailSuccess(email, true)
            }
        })
    }

    fun changeBindEmail(oldEmail: String, newEmail: String) {
        mView?.showLoading()
        UserApi.changeBindEmail(oldEmail, newEmail).subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.hideLoading()
                toast(msg)
            }

            override fun onNetError(e: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }

            override fun onSuccess(t: BaseResponseEntity?) {
                mView?.hideLoading()
                // Reports the new address, not the old one, with false to tell the view this was a
                // change rather than a first bind.
                mView?.bindEmailSuccess(newEmail, false)
            }
        })
    }

    fun checkEmailCode(email: String, authCode: String, operateType: Int) {
        mView?.showLoading()
        UserApi.checkEmailCode(email, authCode, operateType)
            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(msg)
                    // operateType chooses which analytics event is logged. Bind and change-bind
                    // share the settings-page event, Login uses the login-page event, and any
                    // other type logs nothing.
                    if (operateType == Constants.EmailSMSType.Bind.value || operateType == Constants.EmailSMSType.ChangBind.value) {
                        behavior(
                            "设置页面",
                            false,
                            "账户安全",
                            "绑定邮箱",
                            "验证失败,code=$code",
                            deviceId
                        )
                    } else if (operateType == Constants.EmailSMSType.Login.value) {
                        behavior(
                            "登录",
                            false,
                            "邮箱验证码登录页面",
                            "下一步",
                            "验证失败,code=$code",
                            deviceId
                        )
                    }
                }

                override fun onNetError(e: String?) {
                    toast(R.string.net_error)
                    mView?.hideLoading()
                }

                // Unlike the error path, success always reaches checkSMSSuccess, whatever the
                // operateType, after the optional analytics event.
                override fun onSuccess(t: BaseResponseEntity?) {
                    if (operateType == Constants.EmailSMSType.Bind.value || operateType == Constants.EmailSMSType.ChangBind.value) {
                        behavior(
                            "设置页面",
                            false,
                            "账户安全",
                            "绑定邮箱",
                            "验证成功",
                            deviceId
                        )
                    } else if (operateType == Constants.EmailSMSType.Login.value) {
                        behavior(
                            "登录",
                            false,
                            "邮箱验证码登录页面",
                            "下一步",
                            "验证成功",
                            deviceId
                        )
                    }
                    mView?.hideLoading()
                    mView?.checkSMSSuccess(authCode, email)
                }
            })
    }

    fun checkHasPwd(email: String) {
        mView?.showLoading()
        // The email is not sent with the request. It is only carried through to the view callback.
        UserApi.checkHasPwd().subscribe(object : DefaultSubscriber<RespCheckPwd?>() {

            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.hideLoading()
                toast(msg)
            }

            override fun onNetError(e: String?) {
                toast(R.string.net_error)
                mView?.hideLoading()
            }

            override fun onSuccess(pwd: RespCheckPwd?) {
                mView?.hideLoading()
                // A null response or a null, empty or whitespace-only pwd counts as no password.
                // For example, a pwd of " " gives false.
                mView?.checkHasPwd((pwd?.pwd ?: "").isNotBlank(), email)
            }
        })
    }

    /**
     * @param restoreAccountFlag：true 表示要恢复账号
     */
    fun emailLogin(
        authCode: String,
        email: String,
        pwd: String,
        type: Int,
        restoreAccountFlag: Boolean = false
    ) {
        // The request carries StringUtil.getPassword(pwd), while the raw pwd is what later goes to
        // setPwd and savePhoneInfo.
        mView?.showLoading()
        UserApi.emailLogin(authCode, email, StringUtil.getPassword(pwd), type, restoreAccountFlag)
            .subscribe(object : DefaultSubscriber<RespLogin>() {
                // Network failures log no behavior event. Only API errors do, below.
                override fun onNetError(e: String?) {
                    toast(R.string.net_error)
                    mView?.hideLoading()
                }

                override fun onSuccess(resp: RespLogin?) {
                    HTProtect.setRoleInfo(
                        "YOUR_HTPROTECT_APP_ID",
                        resp?.user?.userId ?: "",
                        resp?.user?.nickName ?: "",
                        resp?.user?.userId ?: "",
                        null,
                        0,
                        null
                    )

                    // The JSON dump is written on an IO coroutine that is not awaited, so the rest
                    // of this method and loginSuccess run without waiting for the file write.
                    CoroutinesUtil.launchIO {
                        //将登录数据写入本地文件
                        resp?.toJson()?.let { writeUserDataToFile(it) }

                    }
                    // The user id and HTTP token are stored before any later request-dependent
                    // state. Null fields are stored as empty strings.
                    NetInfoProvider.setUserId(resp?.user?.userId ?: "")
                    NetInfoProvider.setHttpToken(resp?.tk ?: "")
                    UserAccountProvider.instance().setGm(resp?.isGm ?: "")
                    behavior(
                        "登录",
                        false,
                        "邮箱密码登录页面",
                        "下一步",
                        "登录成功",
                        deviceId
                    )
                    // True only when the field is exactly "1". A null or any other value stores
                    // false.
                    NativeDataHolder.saveData("hideLotteryGuideEntrance", "1" == resp?.hideLotteryGuideEntrance)
                    // The == true comparison treats a null switch as off. Inside the branch resp
                    // is smart-cast to non-null, which is why its fields are read without ?. here.
                    if (resp?.registerTaskSwitch==true) { //注册任务开关
                        NativeDataHolder.saveData("taskRewardShowSwitchTag", "1")
                        NativeDataHolder.saveData(
                            "taskRewardDataTag", TaskRewardFullEntity(
                                taskTitle = "",
                                taskDesc = resp.registerRewardDesc ?: "",
                                taskRewardList = resp.registerRewardList ?: emptyList()
                            )
                        )
                    }else{
                        // When the switch is off the tag is overwritten with an empty string, so a
                        // value from an earlier login does not remain.
                        NativeDataHolder.saveData("taskRewardShowSwitchTag", "")
                    }
                    if (resp?.dailyLoginTaskSwitch==true) {
                        NativeDataHolder.saveData("taskRewardShowSwitchTag1", "1")
                        // Arguments here are positional (title, description, list). The
                        // register-task entity above names them and always uses an empty title.
                        NativeDataHolder.saveData(
                            "taskRewardDataTag1", TaskRewardFullEntity(
                                resp.dailyLoginRewardTitle ?: "",
                                resp.dailyLoginRewardDesc ?: "",
                                resp.dailyLoginRewardList ?: emptyList()
                            )
                        )
                    }else{
                        NativeDataHolder.saveData("taskRewardShowSwitchTag1", "")
                    }
                    // The stored value is a millisecond timestamp as a string. When present it
                    // must parse as a Long, because toLong() runs on it.
                    val localSaveTimeAutoShowLotteryDialog =
                        MMKVUtil.instance.decodePrimitive("autoShowLotteryDialogDayLimit",String::class.java) as String? ?: ""
                    // The lottery flag is written at most once per calendar day. With no saved
                    // time, or a saved time from an earlier day, the flag is set from loginNextDay
                    // == "1" and the current time is saved. On a later login the same day neither
                    // is written, so the earlier flag stays.
                    if (localSaveTimeAutoShowLotteryDialog.isNotBlank()) {
                        if (!TimeUtil.isSameDay(
                                localSaveTimeAutoShowLotteryDialog.toLong(),
                                System.currentTimeMillis()
                            )
                        ) {
                            NativeDataHolder.saveData(
                                "autoShowLotteryDialog",
                                "1"==resp?.loginNextDay?:""
                            )
                            MMKVUtil.instance.encodePrimitive("autoShowLotteryDialogDayLimit", System.currentTimeMillis().toString())
                        }
                    }else{
                        NativeDataHolder.saveData("autoShowLotteryDialog", "1"==resp?.loginNextDay?:"")
                        //当前登录时间
                        MMKVUtil.instance.encodePrimitive("autoShowLotteryDialogDayLimit", System.currentTimeMillis().toString())
                    }
                    // Missing modes default to 2 and are stored as strings, for example a null
                    // simpleMode is stored as "2".
                    UserAccountProvider.instance().setFastMode((resp?.simpleMode ?: 2).toString())
                    UserAccountProvider.instance()
                        .setInvisibilityJoin((resp?.incognitoMode ?: 2).toString())
                    // The plain password is stored first, and then the provider's current user, if
                    // any, is written to the info cache.
                    UserAccountProvider.instance().setPwd(pwd)
                    UserAccountProvider.instance().user?.let { user -> InfoCacheUtil.infoCacheWrite(user) }
                    resp?.relationInfo?.let { it1 -> CommonInfoProvider.saveRelationInfo(it1) }
                    // The family keys are suffixed with the response user id, so each account
                    // keeps its own entries. Missing values are stored as empty strings.
                    MMKVUtil.instance.encodePrimitive("familyName" + (resp?.user?.userId ?: ""), resp?.bhAchName?:"")
                    MMKVUtil.instance.encodePrimitive("familyLevel" + (resp?.user?.userId ?: ""), resp?.bhLevel?:"")
                    MMKVUtil.instance.encodePrimitive("familyImgUrl" + (resp?.user?.userId ?: ""), resp?.bhAchUrl?:"")
                    resp?.mountParam?.let { CommonInfoProvider.saveMountParam(it) }
                    // These keys use the provider's userId as it stands at this point, before the
                    // user object is saved further down, and are written only when cpActivityTop
                    // is present.
                    resp?.cpActivityTop?.let {
                        MMKVUtil.instance.encodePrimitive("cpActivityTop_userId" + UserAccountProvider.instance().userId, it.userId)
                        MMKVUtil.instance.encodePrimitive("cpActivityTopId_headImg" + UserAccountProvider.instance().userId, it.headImg)
                    }
                    // Unlike the block above, the URL and icon keys are always written, as empty
                    // strings when absent.
                    MMKVUtil.instance.encodePrimitive("cpActivityTopId_url" + UserAccountProvider.instance().userId, resp?.cpActivityTopUrl?:"")
                    MMKVUtil.instance.encodePrimitive("cpActivityTopId_img" + UserAccountProvider.instance().userId, resp?.cpActivityIconUrl?: "")
                    // Saving the user, phone info, login info and the login type happens only when
                    // the response contains a user. Without one, none of these stores is updated,
                    // but loginSuccess is still called.
                    resp?.user?.let { user ->
                        UserAccountProvider.instance()
                            .save("请求【user/emailLogin】接口成功", user, true)
                        UserAccountProvider.instance().savePhoneInfo(
                            "",
                            user.phone,
                            pwd,
                            user.email,
                            "",
                            Constants.LoginType.Email.value.toString(),
                            user
                        )
                        CommonInfoProvider.saveLoginInfo(resp)
                        MMKVUtil.instance.encodePrimitive(
                            "login_type",
                            Constants.LoginType.Email.value
                        )
                    }
                    mView?.hideLoading()
                    // Both navigation flags are true only for the exact string "1".
                    mView?.loginSuccess("1" == resp?.isSkipUserInfoPage, "1" == resp?.jumpToData)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.hideLoading()
                    // Known codes get dedicated view handling. Any other code falls back to
                    // toasting the server message.
                    when (code) {
                        21135 -> {
                            mView?.userIsNotExist(msg ?: "")
                        }

                        25993, 25994 -> //设备数量达到上限提示
                            mView?.showDeviceNumLimitDialog(msg ?: "")
                        32999 -> {
                            // Every original argument is handed back so the view can reissue the
                            // same login, for example with restoreAccountFlag set.
                            mView?.showCancellationDialogPhone(authCode, email, pwd, type, restoreAccountFlag)
                        }
                        else -> toast(msg)
                    }
                    // The failure event is logged for every API error code, including the ones
                    // handled above.
                    behavior(
                        "登录",
                        false,
                        "邮箱密码登录页面",
                        "下一步",
                        "登录失败,code=$code",
                        deviceId
                    )
                }
            })
    }

    /**
     * Inside the callbacks below, the name code refers to the Int error code of onApiError, not to
     * this area-code parameter.
     */
    fun sendSms(code: String, phone: String, smsCategory: String, email: String, emailAuthType: String) {
        mView?.showLoading()
        val req = ReqGetCaptcha()
        val options = req.options
        // The request type is fixed at "1". Phone, area code and email fields are all filled, and
        // the caller passes whichever ones apply.
        options.type = "1"
        options.phone = phone
        options.areaCode = code
        options.smsCategory = smsCategory
        options.email = email
        options.emailAuthType = emailAuthType

        AppApi.getCaptcha(req).subscribe(object : DefaultSubscriber<RespCaptcha?>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.hideLoading()
                toast(msg)
            }

            override fun onNetError(e: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(resp: RespCaptcha?) {
                mView?.hideLoading()
                if (resp != null) {
                    val dailyCount = resp.dailySendCount

                    // The tip dialog appears once the daily count reaches the threshold. For
                    // example, a count of 5 with a threshold of 5 shows it. A null count skips the
                    // check.
                    if (dailyCount != null && dailyCount.toInt() >= resp.tipThreshold) {
                        mView?.showCodeTipDialog()
                    }
                    // The result goes out on EventBus rather than to the view. A response type
                    // other than "1" posts SUCCESS with sendNum as text, while type "1" posts
                    // CAPTCHA with the whole response.
                    if (resp.type != "1") {
                        EventBus.getDefault().post(
                            EventSendSmsCallback(
                                EventSendSmsCallback.SmsCallbackType.SUCCESS,
                                resp.sendNum.toString()
                            )
                        )
                    } else {
                        EventBus.getDefault().post(
                            EventSendSmsCallback(
                                EventSendSmsCallback.SmsCallbackType.CAPTCHA,
                                resp
                            )
                        )
                    }
                } else {
                    // A successful call with no body is handled as a network error, which hides
                    // loading again and shows the network toast.
                    onNetError(null)
                }
            }
        })
    }

    fun updatePwd(newPwd: String, email: String) {
        mView?.showLoading()
        // Only the transformed new password is sent, with an empty second argument. The email is
        // not used by the request and is only passed on to setPwdSuccess.
        AppApi.updateUserPwd(StringUtil.getPassword(newPwd), "")
            .subscribe(object : DefaultSubscriber<RespUpdateUserPwd?>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(msg)
                }

                override fun onNetError(e: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }

                override fun onSuccess(pwd: RespUpdateUserPwd?) {
                    mView?.hideLoading()
                    // The raw new password replaces the stored one, and the cached user info is
                    // rewritten, before the view is told.
                    UserAccountProvider.instance().setPwd(newPwd)
                    UserAccountProvider.instance().user?.let { user -> InfoCacheUtil.infoCacheWrite(user) }
                    mView?.setPwdSuccess(email)
                }
            })
    }
}
