/*
 * Runs the phone-binding and password flows for a ViewPhoneBind screen: binding a phone, checking
 * the current password, checking whether a number belongs to this user or is still free,
 * requesting an SMS code, and resetting or changing the password. Each method shows the view's
 * loading state, calls one AppApi request and hides loading again in whichever callback fires. API
 * errors toast the server message and network errors toast R.string.net_error. Results reach the
 * view through its callbacks, except SMS results, which are posted on EventBus; a successful bind
 * or password change also updates UserAccountProvider and writes the user to InfoCacheUtil.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.ReqCheckOldPwd
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCheckOldPwd
import com.bribemex.kisslive.net.bean.resp.RespCheckRegistered
import com.bribemex.kisslive.net.bean.resp.RespUpdateUserPwd
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewPhoneBind
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

/**
 * The view is a nullable var and every call on it uses ?., so when it is null the UI updates are
 * simply skipped while the request still completes.
 */
class PresenterPhoneBind @Inject constructor(private var mView: ViewPhoneBind?) {

    /**
     * 绑定用户电话(修改密码)
     */
    fun bindUserPhone(areaCode: String, phone: String, authCode: String, password: String) {
        // Each of the three callbacks below calls hideLoading first, so every outcome of the
        // request clears the loading state.
        mView?.showLoading()

        // Arguments go in the order phone, authCode, areaCode, unlike this method's own
        // parameters, and the password is sent in its StringUtil.getPassword form. The
        // subscription is bound to the view's lifecycle through AutoDispose, as in the other
        // requests except sendSms.
        AppApi.bindUserPhone(phone, authCode, areaCode, StringUtil.getPassword(password))
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        mView?.lifeCycle()
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(data: Any?) {
                    mView?.hideLoading()
                    // The local account gets the new phone only after the server accepts the bind;
                    // the user is then written to InfoCacheUtil, and nothing is written if no user
                    // is loaded.
                    UserAccountProvider.instance().setPhone(phone)
                    UserAccountProvider.instance().user?.let { InfoCacheUtil.infoCacheWrite(it) }
                    // The cache is updated before this call, so the view sees the new phone in
                    // UserAccountProvider. It receives the password as typed, not its getPassword
                    // form.
                    mView?.bindUserPhoneSuccess(authCode, password)
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }
            })
    }

    /**
     * 校验修改密码的原密码
     */
    fun checkOldPwd(password: String) {
        mView?.showLoading()
        var req = ReqCheckOldPwd()
        // The transformed password is kept in req so that the same value can be passed to
        // checkOldPwdSuccess on success.
        req.options.pwd = StringUtil.getPassword(password)
        AppApi.checkOldPassword(req)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        mView?.lifeCycle()
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<RespCheckOldPwd?>() {
                override fun onSuccess(pwd: RespCheckOldPwd?) {
                    mView?.hideLoading()
                    // Only the exact string "1" counts as a pass. Any other value, or a null
                    // response, ends in a toast with the server's desc, or the fixed "Password
                    // mistake" text when desc is null, and the view gets no callback.
                    if ("1" == pwd?.isPass) {
                        // The view receives the getPassword form, not the raw input. updatePwd
                        // sends its oldPwd without transforming it, so this is the form that fits
                        // there.
                        mView?.checkOldPwdSuccess(true, req.options.pwd)
                    } else {
                        if (pwd?.desc == null) {
                            toast("Password mistake")
                        } else {
                            toast(pwd?.desc)
                        }
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }

            })
    }


    /**
     * 校验手机号是否为当前用户绑定的号码
     */
    fun checkPhone(phone: String, areaCode: String) {
        mView?.showLoading()
        AppApi.checkRegistered(phone, areaCode)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        mView?.lifeCycle()
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<RespCheckRegistered?>() {
                override fun onSuccess(registered: RespCheckRegistered?) {
                    mView?.hideLoading()
                    // A response counts as a match only when userId is non-null and non-empty; for
                    // example, a userId of "" leads to verify_error.
                    val isPass = null != registered && registered?.userId?.isNotEmpty() == true
                    if (isPass) {
                        // This uses the same endpoint as checkRegistered but reads the result the
                        // opposite way: the number must be registered, and to the signed-in user.
                        // A number registered to another user also gives verify_error, and
                        // checkPhoneResult is only called with true.
                        if (registered?.userId == UserAccountProvider.instance().userId) {
                            mView?.checkPhoneResult(true)
                        } else {
                            toast(R.string.verify_error)
                        }
                    } else {
                        toast(R.string.verify_error)
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }

            })


    }

    /**
     * 校验手机号是否未被注册
     */
    fun checkRegistered(phone: String, areaCode: String) {
        mView?.showLoading()
        AppApi.checkRegistered(phone, areaCode)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        mView?.lifeCycle()
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<RespCheckRegistered?>() {
                override fun onSuccess(registered: RespCheckRegistered?) {
                    mView?.hideLoading()
                    // A number counts as taken when the response carries a non-empty userId. In
                    // that case the server's desc is toasted and the view gets no callback.
                    val isRegistered = null != registered && registered?.userId?.isNotEmpty() == true
                    if (isRegistered) {
                        toast(registered?.desc)
                    } else {
                        // This is reached only when the number is free, and the view is told
                        // false, meaning not registered.
                        mView?.checkRegisteredResult(false)
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }
            })
    }


    /**
     * 忘记密码（修改密码）
     */
    fun forgetPwd(code: String, phone: String, authCode: String, pwd: String) {
        mView?.showLoading()
        // Here code is the area code and is sent first, and the new password goes through
        // getPassword as in bindUserPhone. Unlike bindUserPhone and updatePwd, the cached user is
        // not touched.
        AppApi.forgetPwd(code, phone, authCode, StringUtil.getPassword(pwd))
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        mView?.lifeCycle()
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(data: Any?) {
                    mView?.hideLoading()
                    // resetPwdSuccess is shared with updatePwd, so the view gets the same callback
                    // after either flow.
                    mView?.resetPwdSuccess()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }
            })
    }


    /**
     * 下发验证码
     */
    fun sendSms(code: String, phone: String, smsCategory: String) {
        mView?.showLoading()
        val request = ReqGetCaptcha()
        // The request type is always "1"; only phone, area code and smsCategory come from the
        // caller.
        request.options.type = "1"
        request.options.phone = phone
        request.options.areaCode = code
        request.options.smsCategory = smsCategory
        // Unlike the other requests, this one is subscribed without the AutoDispose lifecycle
        // binding.
        AppApi.getCaptcha(request)
            .subscribe(object : DefaultSubscriber<RespCaptcha?>() {
                override fun onSuccess(captcha: RespCaptcha?) {
                    mView?.hideLoading()
                    if (captcha != null) {
                        if (captcha.dailySendCount != null) {
                            // When the daily send count reaches the threshold, a tip dialog is
                            // shown in addition to the event posted below. For example, a count of
                            // "5" with a threshold of 5 shows it, while "4" does not.
                            if (captcha.dailySendCount?.toInt()!! >= captcha.tipThreshold) {
                                mView?.showCodeTipDialog()
                            }
                        }
                        // A response type of "1" posts a CAPTCHA event carrying the whole
                        // response. Any other type, including null, posts SUCCESS with sendNum as
                        // a string.
                        if ("1" != captcha.type) {
                            EventBus.getDefault().post(
                                EventSendSmsCallback(
                                    EventSendSmsCallback.SmsCallbackType.SUCCESS,
                                    captcha.sendNum.toString()
                                )
                            )
                        } else {
                            EventBus.getDefault().post(
                                EventSendSmsCallback(
                                    EventSendSmsCallback.SmsCallbackType.CAPTCHA,
                                    captcha
                                )
                            )
                        }
                    } else {
                        // An empty response body is handled like a network failure: loading is
                        // hidden and the net_error toast is shown.
                        onNetError(null)
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }
            })
    }


    /**
     * 重置密码-登陆中的重置密码
     */
    fun updatePwd(newPwd: String, oldPwd: String) {
        mView?.showLoading()
        // Only newPwd goes through getPassword, while oldPwd is sent as given. It must therefore
        // already be in that form, like the value checkOldPwd passes to checkOldPwdSuccess.
        AppApi.updateUserPwd(StringUtil.getPassword(newPwd), oldPwd)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        mView?.lifeCycle()
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<RespUpdateUserPwd?>() {
                override fun onSuccess(pwd: RespUpdateUserPwd?) {
                    mView?.hideLoading()
                    // The account stores newPwd as typed, not its getPassword form, before the
                    // user is written to InfoCacheUtil when present.
                    UserAccountProvider.instance().setPwd(newPwd)
                    UserAccountProvider.instance().user?.let { InfoCacheUtil.infoCacheWrite(it) }
                    mView?.resetPwdSuccess()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    mView?.hideLoading()
                    toast(message)
                }

                override fun onNetError(message: String?) {
                    mView?.hideLoading()
                    toast(R.string.net_error)
                }

            })
    }
}
