/*
 * Drives the forgot-password screen: it checks whether a phone number is registered, requests a
 * verification code, verifies a phone or email code, and then submits the new password. Each
 * method shows loading on the view and subscribes to an API call through a DefaultSubscriber.
 * Every callback hides loading again, then passes the result to the view, posts an EventBus event
 * or shows a toast. The nullable view and deviceId are shared by all calls, and deviceId is
 * attached to every behavior tracking event. A successful reset also updates the locally held
 * account and writes it to the cache.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCheckRegistered
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewForgetPassword
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

/**
 * All view access uses safe calls, so when mView is null the network calls still run but no UI
 * updates happen.
 */
class PresenterForgetPassword @Inject constructor(private var mView: ViewForgetPassword?) {

    /**
     * Read once when the presenter is built, with an empty-string fallback when DeviceInfo has no
     * id; it is used only as the last argument of behavior tracking.
     */
    val deviceId = BaseReqEntity.DeviceInfo().deviceId ?: ""

    /**
     * 忘记密码
     */
    fun forgetPwd(newPwd: String, phone: String, email: String) {
        mView?.showLoading()
        // The server receives StringUtil.getPassword(newPwd), while the success path stores the
        // raw newPwd locally.
        UserApi.forgetPwd(StringUtil.getPassword(newPwd), phone, email)
                .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {

                    override fun onSuccess(entity: BaseResponseEntity?) {
                        mView?.hideLoading()
                        // The in-memory account gets the new password first, so the user written
                        // to InfoCacheUtil carries it; if there is no current user, nothing is
                        // written.
                        UserAccountProvider.instance().setPwd(newPwd)
                        UserAccountProvider.instance().user?.let { InfoCacheUtil.infoCacheWrite(it) }
                        mView?.resetPwdSuccess()
                        /****************添加埋点*********************/
                        if (email.isNotBlank()) {
                            // An email value takes precedence over a phone value when choosing the
                            // page label; if both are blank, no tracking event is sent.
                            behavior("登录", false, "邮箱忘记密码页面", "设置密码页面", "修改成功", deviceId)
                        } else if (phone.isNotBlank()) {
                            behavior("登录", false, "手机号忘记密码页面", "设置密码页面", "修改成功", deviceId)
                        }
                    }

                    override fun onApiError(code: Int, message: String?, obj: Any?) {
                        /****************添加埋点*********************/
                        if (email.isNotBlank()) {
                            // The failure event embeds the server code, for example "code=1001"
                            // for code 1001, and it is sent before loading is hidden.
                            behavior("登录", false, "邮箱忘记密码页面", "设置密码页面", "修改失败,code=$code", deviceId)
                        } else if (phone.isNotBlank()) {
                            behavior("登录", false, "手机号忘记密码页面", "设置密码页面", "修改失败,code=$code", deviceId)
                        }
                        mView?.hideLoading()
                        toast(message)
                    }

                    // Network failures only show the generic net_error toast and send no tracking
                    // event.
                    override fun onNetError(e: String?) {
                        mView?.hideLoading()
                        toast(R.string.net_error)
                    }
                })
    }

    /**
     * 发送短信
     */
    fun sendSms(code: String, phone: String, smsCategory: String, email: String,
                emailAuthType: String, validateImgType: String) {
        mView?.showLoading()
        // Every argument is copied unchanged into options, and type is always fixed to "1".
        val request = ReqGetCaptcha().apply {
            options.type = "1"
            options.phone = phone
            options.areaCode = code
            options.smsCategory = smsCategory
            options.email = email
            options.emailAuthType = emailAuthType
            options.validateImgType = validateImgType
        }
        AppApi.getCaptcha(request)
                .subscribe(object : DefaultSubscriber<RespCaptcha>() {

                    override fun onSuccess(captcha: RespCaptcha?) {
                        mView?.hideLoading()
                        // A null response body is handled like a network failure, which hides
                        // loading and shows the net_error toast.
                        if (captcha != null) {
                            val dailySendCount = captcha.dailySendCount
                            // The dialog is shown when the daily count reaches the threshold; with
                            // tipThreshold 5, a count of 5 shows it and 4 does not. The event
                            // below is posted either way.
                            if (dailySendCount != null && dailySendCount.toInt() >= captcha.tipThreshold) {
                                mView?.showCodeTipDialog()
                            }
                            // The result goes to subscribers through EventBus, not to the view. A
                            // response type other than "1" posts SUCCESS with sendNum as a string,
                            // while "1" posts CAPTCHA with the whole response.
                            if (captcha.type != "1") {
                                EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.SUCCESS, captcha.sendNum.toString()))
                            } else {
                                EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.CAPTCHA, captcha))
                            }
                        } else onNetError(null)
                    }

                    override fun onApiError(code: Int, message: String?, obj: Any?) {
                        mView?.hideLoading()
                        toast(message)
                    }

                    override fun onNetError(e: String?) {
                        mView?.hideLoading()
                        toast(R.string.net_error)
                    }
                })
    }

    /**
     * 检测是否被注册
     */
    fun checkRegistered(phone: String, areaCode: String) {
        mView?.showLoading()
        AppApi.checkRegistered(phone, areaCode).subscribe(object : DefaultSubscriber<RespCheckRegistered>() {

            override fun onSuccess(registered: RespCheckRegistered?) {

                // The result is true only for a non-null response whose userId is non-null and
                // non-empty, so a missing or empty userId counts as not registered. It is
                // delivered before loading is hidden.
                mView?.checkRegisteredResult(registered != null && registered.userId?.isNotEmpty() == true)
                mView?.hideLoading()

            }

            override fun onApiError(code: Int, message: String?, obj: Any?) {
                mView?.hideLoading()
                toast(message)
            }

            override fun onNetError(e: String?) {
                mView?.hideLoading()
                toast(R.string.net_error)
            }
        })
    }

    /**
     * 检测手机短信验证码
     */
    fun checkPhoneCode(phone: String, authCode: String, areaCode: String) {
        mView?.showLoading()
        // The area code is passed first and "12" is always the last argument; the response body is
        // ignored, only success or failure matters.
        AppApi.checkAuthCode(areaCode, phone, authCode, "12")
                .subscribe(object : DefaultSubscriber<Any>() {
                    // Only API errors send the phone verification failure event with the server
                    // code; network errors just toast.
                    override fun onApiError(code: Int, message: String?, obj: Any?) {
                        mView?.hideLoading()
                        toast(message)
                        /*****************添加埋点***********************/
                        behavior("登录", false, "手机号忘记密码页面", "下一步", "验证失败,code=$code", deviceId)
                    }

                    override fun onNetError(e: String?) {
                        mView?.hideLoading()
                        toast(R.string.net_error)
                    }

                    override fun onSuccess(`object`: Any?) {
                        mView?.hideLoading()
                        // The checked authCode is handed back to the view, since the response body
                        // carries nothing used here.
                        mView?.checkPhoneSMSSuccess(authCode)
                    }
                })
    }

    /**
     * 检测邮箱短信验证码
     */
    fun checkEmailCode(email: String, authCode: String) {
        mView?.showLoading()
        // The ForgetPwd email type is fixed here; on success the view receives both the email and
        // the code.
        UserApi.checkEmailCode(email, authCode, Constants.EmailSMSType.ForgetPwd.value).subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
            override fun onSuccess(entity: BaseResponseEntity?) {
                mView?.hideLoading()
                mView?.checkEmailSMSSuccess(email, authCode)
            }

            override fun onApiError(code: Int, message: String?, obj: Any?) {
                mView?.hideLoading()
                toast(message)
                /*******************添加埋点***********************/
                behavior("登录", false, "邮箱忘记密码页面", "下一步", "验证失败,code=$code", deviceId)
            }

            override fun onNetError(e: String?) {
                // This error path shows the toast before hiding loading, the reverse of the other
                // handlers, and sends no tracking event.
                toast(R.string.net_error)
                mView?.hideLoading()
            }
        })
    }
}
