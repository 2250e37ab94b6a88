/*
 * Drives phone-number sign-up for a view: sending an SMS code, checking whether a number is
 * already registered, verifying the code and creating the account. Each method shows the view's
 * loading state, calls AppApi, and in a DefaultSubscriber either hides loading and toasts the
 * error or hides loading and reports the result back to the view. Registration first obtains an
 * HTProtect token on an IO coroutine tied to the view's lifecycle, then submits, and on success
 * writes the response into several stores before notifying the view. The view reference is
 * nullable and every call goes through it with safe calls, so callbacks arriving once it is null
 * simply skip the view updates.
 */
package com.bribemex.kisslive.presenter

import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.eventbus.EventSendSmsCallback.SmsCallbackType
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.NetInfoProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCheckRegistered
import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.view.ViewPhoneRegisterNew
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.writeUserDataToFile
import com.netease.htprotect.HTProtect
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Describe: 手机号注册
 */
class PresenterPhoneRegisterNew @Inject constructor(private var mView: ViewPhoneRegisterNew?) {

    /**
     * Read once at construction and falls back to an empty string when the device info has none;
     * it is attached to every behavior report sent from this presenter.
     */
    val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""

    /**
     * Verifies the SMS code server-side; on success the same authCode is handed back to the view,
     * and every outcome except a network failure is also reported through behavior().
     */
    fun checkPhoneCode(phone: String, authCode: String, areaCode: String) {
        mView?.showLoading()
        AppApi.checkAuthCode(areaCode, phone, authCode, "11").subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                behavior("登录", false, "手机号注册页面", "下一步", "验证失败,code=$code", deviceId)
                mView?.hideLoading()
                toast(msg)
            }

            override fun onNetError(msg: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(data: Any?) {
                behavior("登录", false, "手机号注册页面", "下一步", "验证成功", deviceId)
                mView?.hideLoading()
                mView?.checkSMSSuccess(authCode)
            }
        })
    }

    /**
     * Asks the server whether the phone number already has an account and passes the view a single
     * boolean.
     */
    fun checkRegistered(phone: String, areaCode: String) {
        mView?.showLoading()
        AppApi.checkRegistered(phone, areaCode)
            .subscribe(object : DefaultSubscriber<RespCheckRegistered>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }

                override fun onSuccess(data: RespCheckRegistered?) {
                    // A number counts as registered only when the response carries a non-empty
                    // userId: a null response, a null userId or "" all yield false.
                    mView?.checkRegisteredResult(data?.userId != null && data.userId!!.isNotEmpty())
                    mView?.hideLoading()
                }
            })
    }

    /**
     * Registers the account in three steps: fetch an HTProtect token, report whether that fetch
     * succeeded, then call phoneRegister with the token whatever its code. If the view or its
     * lifecycleScope is null, no coroutine is launched and no request is made.
     */
    fun phoneRegister(areaCode: String, phone: String, authCode: String, pwd: String) {
        try {
            mView?.showLoading()
            // Launching in the view's lifecycleScope ties the token fetch and request setup to
            // that lifecycle rather than outliving it.
            mView?.lifecycle()?.lifecycleScope?.let { coroutineScope ->
                CoroutinesUtil.launchIO(coroutineScope) {
                    // The returned result is used as the receiver, so code and token below are its
                    // fields. A code of 200 is reported as a success, anything else as a failure
                    // with the code appended.
                    HTProtect.getToken(20000, "YOUR_HTPROTECT_PRODUCT_ID").apply {
                        if (200 == code) {
                            AppApi.uploadBehavior("易盾验证", null, "调起", "注册", "Phone", "验证成功", deviceId)
                        } else {
                            AppApi.uploadBehavior("易盾验证", null, "调起", "注册", "Phone", "验证失败,code:$code", deviceId)
                        }
                        // The password sent to the server goes through StringUtil.getPassword,
                        // while the unmodified pwd is what gets stored locally further down.
                        AppApi.phoneRegister(areaCode, phone, authCode, StringUtil.getPassword(pwd), this.token)
                            .subscribe(object : DefaultSubscriber<RespLogin>() {
                                override fun onApiError(code: Int, msg: String?, data: Any?) {
                                    behavior("登录", false, "手机号注册页面", "下一步", "验证失败,code=$code", deviceId)
                                    mView?.hideLoading()
                                    toast(msg)
                                }

                                override fun onNetError(msg: String?) {
                                    mView?.hideLoading()
                                    toast(R.string.net_error)
                                }

                                override fun onSuccess(login: RespLogin?) {
                                    // Registers the new user with HTProtect, passing the userId in
                                    // two argument positions; missing fields become empty strings.
                                    HTProtect.setRoleInfo(
                                        "YOUR_HTPROTECT_PRODUCT_ID",
                                        login?.user?.userId ?: "",
                                        login?.user?.nickName ?: "",
                                        login?.user?.userId ?: "",
                                        null,
                                        0,
                                        null
                                    )

                                    //App预加载数据写入本地文件
                                    CoroutinesUtil.launchIO {
                                        // The JSON write happens in its own IO coroutine that is
                                        // not awaited, so the steps below run without waiting for
                                        // the file.
                                        login?.toJson()?.let { data ->
                                            writeUserDataToFile(data)
                                        }
                                    }

                                    // The user id and token are set on NetInfoProvider before
                                    // anything else is stored, so the network layer has the new
                                    // identity from this point on.
                                    NetInfoProvider.setUserId(login?.user?.userId ?: "")
                                    NetInfoProvider.setHttpToken(login?.tk ?: "")
                                    UserAccountProvider.instance().setGm(login?.isGm ?: "")
                                    // The flag is true only when the response field is exactly
                                    // "1"; null or any other value stores false.
                                    NativeDataHolder.saveData("hideLotteryGuideEntrance", "1" == login?.hideLotteryGuideEntrance)

                                    // Two separate reward slots are kept: the register-task data
                                    // under the plain tags and the daily-login data under the tags
                                    // ending in 1. A slot whose switch is off gets its show tag
                                    // cleared to "", and its data tag is left unchanged.
                                    if (login?.registerTaskSwitch == true) {
                                        NativeDataHolder.saveData("taskRewardShowSwitchTag", "1")
                                        val title = login.registerRewardDesc ?: ""
                                        val rewardList = login.registerRewardList ?: listOf()
                                        NativeDataHolder.saveData("taskRewardDataTag", TaskRewardFullEntity("", title, rewardList))
                                    } else {
                                        NativeDataHolder.saveData("taskRewardShowSwitchTag", "")
                                    }

                                    if (login?.dailyLoginTaskSwitch == true) {
                                        NativeDataHolder.saveData("taskRewardShowSwitchTag1", "1")
                                        val msg = login.dailyLoginRewardTitle ?: ""
                                        val title = login.dailyLoginRewardDesc ?: ""
                                        val rewardList = login.dailyLoginRewardList ?: listOf()
                                        NativeDataHolder.saveData("taskRewardDataTag1", TaskRewardFullEntity(msg, title, rewardList))
                                    } else {
                                        NativeDataHolder.saveData("taskRewardShowSwitchTag1", "")
                                    }

                                    behavior("登录", false, "手机号注册页面", "下一步", "验证成功", deviceId)

                                    // Lets the lottery auto-show flag be refreshed at most once
                                    // per day. Example: with no stored timestamp, the flag is set
                                    // from loginNextDay == "1" and now is stored; with a timestamp
                                    // from earlier today, nothing changes; with one from
                                    // yesterday, the flag and the timestamp are both rewritten.
                                    val lastTimeVal = MMKVUtil.instance.decodePrimitive("autoShowLotteryDialogDayLimit", String::class.java) as String?
                                    if (lastTimeVal.isNullOrBlank()) {
                                        val mmkvSaveNextDay = login?.loginNextDay ?: ""
                                        NativeDataHolder.saveData("autoShowLotteryDialog", "1" == mmkvSaveNextDay)
                                        MMKVUtil.instance.encodePrimitive("autoShowLotteryDialogDayLimit", System.currentTimeMillis().toString())
                                    } else if (!TimeUtil.isSameDay(lastTimeVal.toLong(), System.currentTimeMillis())) {
                                        val mmkvSaveNextDay = login?.loginNextDay ?: ""
                                        NativeDataHolder.saveData("autoShowLotteryDialog", "1" == mmkvSaveNextDay)
                                        MMKVUtil.instance.encodePrimitive("autoShowLotteryDialogDayLimit", System.currentTimeMillis().toString())
                                    }

                                    //设置快速切换模式
                                    UserAccountProvider.instance().setFastMode((login?.simpleMode ?: 2).toString())
                                    //设置隐身进场模式
                                    UserAccountProvider.instance().setInvisibilityJoin((login?.incognitoMode ?: 2).toString())

                                    // Phone and password are set on the account provider before
                                    // its user is written to the info cache just below.
                                    UserAccountProvider.instance().setPhone(phone)
                                    UserAccountProvider.instance().setPwd(pwd)
                                    UserAccountProvider.instance().user?.let {
                                        InfoCacheUtil.infoCacheWrite(it)
                                    }

                                    login?.relationInfo?.apply {
                                        CommonInfoProvider.saveRelationInfo(this)
                                    }

                                    //保存家族信息
                                    MMKVUtil.instance.encodePrimitive("familyName" + (login?.user?.userId ?: ""), login?.bhAchName ?: "")
                                    MMKVUtil.instance.encodePrimitive("familyLevel" + (login?.user?.userId ?: ""), login?.bhLevel ?: "")
                                    MMKVUtil.instance.encodePrimitive("familyImgUrl" + (login?.user?.userId ?: ""), login?.bhAchUrl ?: "")

                                    login?.mountParam?.apply {
                                        CommonInfoProvider.saveMountParam(this)
                                    }

                                    login?.cpActivityTop?.apply {
                                        // These keys are suffixed with UserAccountProvider's
                                        // userId as read at this point, not with the userId from
                                        // the response; the two cpActivityTop fields are written
                                        // only when that object is present.
                                        MMKVUtil.instance.encodePrimitive("cpActivityTop_userId" + UserAccountProvider.instance().userId, userId)
                                        MMKVUtil.instance.encodePrimitive("cpActivityTopId_headImg" + UserAccountProvider.instance().userId, headImg)
                                    }

                                    // The URL and icon keys are always written, storing "" when
                                    // the response lacks them.
                                    MMKVUtil.instance.encodePrimitive("cpActivityTopId_url" + UserAccountProvider.instance().userId, login?.cpActivityTopUrl ?: "")
                                    MMKVUtil.instance.encodePrimitive("cpActivityTopId_img" + UserAccountProvider.instance().userId, login?.cpActivityIconUrl ?: "")

                                    // Account saving, phone-login info, login info and the
                                    // login_type marker are all written only when the response
                                    // contains a user; without one, none of them is stored.
                                    login?.user?.apply {
                                        UserAccountProvider.instance().save("请求【app/appRegister】接口成功", this, true)
                                        UserAccountProvider.instance().savePhoneInfo(
                                            areaCode,
                                            phone,
                                            pwd,
                                            this.email,
                                            "",
                                            Constants.LoginType.Phone.value.toString(),
                                            this
                                        )
                                        CommonInfoProvider.saveLoginInfo(login)
                                        //保存登录类型
                                        MMKVUtil.instance.encodePrimitive("login_type", Constants.LoginType.Phone.value)
                                    }

                                    // The view is told of success only after every store above has
                                    // been written; missing hometown or skip-page fields reach it
                                    // as empty strings.
                                    mView?.registerSuccess(
                                        login?.isSkipUserInfoPage ?: "",
                                        login?.hometownId ?: "",
                                        login?.hometown ?: "",
                                        login?.hometownIcon ?: ""
                                    )

                                    mView?.hideLoading()
                                }
                            })
                    }
                }
            }
        } catch (e: Exception) {
            // Reached only for exceptions thrown while setting up the launch on the calling
            // thread; the failure is logged and reported as a failed verification.
            e.printStackTrace()
            AppApi.uploadBehavior("易盾验证", null, "调起", "注册", "Phone", "验证失败", deviceId)
        }

    }

    /**
     * Requests an SMS code for the given area code and phone number; the view reacts through
     * EventBus rather than a direct callback.
     */
    fun sendSms(code: String, phone: String, smsCategory: String, validateImgType: String) {
        mView?.showLoading()
        val reqEntity = ReqGetCaptcha().apply {
            // The request type is fixed to "1"; category and validation-image type come from the
            // caller.
            options.type = "1"
            options.phone = phone
            options.areaCode = code
            options.smsCategory = smsCategory
            options.validateImgType = validateImgType
        }
        AppApi.getCaptcha(reqEntity).subscribe(object : DefaultSubscriber<RespCaptcha>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                mView?.hideLoading()
                toast(msg)
                behavior("登录", true, "手机号注册页面", "发送验证码", "发送失败,code=$code", deviceId)
            }

            override fun onNetError(msg: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }

            override fun onSuccess(captcha: RespCaptcha?) {
                mView?.hideLoading()
                if (captcha != null) {
                    captcha.dailySendCount?.let { dailySendCount ->
                        if (dailySendCount.toInt() >= captcha.tipThreshold) {
                            mView?.showCodeTipDialog()
                        }
                    }
                    // Any response type other than "1" posts SUCCESS with sendNum as a string,
                    // while type "1" posts CAPTCHA carrying the whole response for the receiver to
                    // handle.
                    if (captcha.type != "1") {
                        EventBus.getDefault().post(
                            EventSendSmsCallback(
                                SmsCallbackType.SUCCESS,
                                captcha.sendNum.toString()
                            )
                        )
                    } else {
                        EventBus.getDefault().post(
                            EventSendSmsCallback(
                                SmsCallbackType.CAPTCHA,
                                captcha
                            )
                        )
                    }
                } else {
                    // A successful call with a null body is treated as a network failure: loading
                    // is hidden again and the network-error toast is shown.
                    onNetError(null)
                }
            }
        })
    }

}
