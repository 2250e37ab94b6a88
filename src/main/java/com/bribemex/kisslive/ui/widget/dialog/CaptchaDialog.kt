/*
 * Runs a slider captcha: it shows a challenge, sends the user's slide offset for checking, and
 * reports the outcome when it closes. The challenge is either passed in as the "data" argument or
 * fetched by getCaptcha. setData stores the token and fills the CaptchaView, and commit builds the
 * verify request with that token. On success, verifyCaptcha sets isSuccess and picks countDownTime
 * before dismissing. onDismiss then posts EventSendSmsCallback with either success and the
 * countdown or an error, so listeners get the result through EventBus rather than a callback.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.eventbus.EventShowSmsTipDialog
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha
import com.bribemex.kisslive.net.bean.req.ReqVerifyCaptcha
import com.bribemex.kisslive.net.bean.resp.RespCaptcha
import com.bribemex.kisslive.net.bean.resp.RespSettingAbout
import com.bribemex.kisslive.net.bean.resp.RespValidateImgCode
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.captcha.CaptchaCallBack
import com.bribemex.kisslive.ui.view.captcha.CaptchaView
import com.bribemex.kisslive.util.AppUtil
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.dialog_captcha)
class CaptchaDialog : BaseDialog(), CaptchaCallBack {

    /**
     * Token from the latest challenge, sent back by commit with the offset; it stays null until
     * setData runs.
     */
    private var token: String? = null
    private var type: String? = null
    /**
     * Set only by a successful verify; onDismiss reads it to choose the success or error event,
     * and refresh reads it to skip refetching.
     */
    private var isSuccess: Boolean = false
    /**
     * Countdown carried by the success event; it stays 60 unless verifyCaptcha finds a stored
     * value.
     */
    private var countDownTime: Long = 60
    private var smsCategory: String? = null

    /**
     * Requests a new challenge for the current type and does nothing while type is null; type "1"
     * also sends the phone, area code and sms category arguments.
     */
    private fun getCaptcha() {
        type?.let { type ->
            val request = ReqGetCaptcha()
            request.options.type = type
            if ("1" == type) {
                request.options.phone = arguments?.getString("phone")
                request.options.areaCode = arguments?.getString("areaCode")
                request.options.smsCategory = arguments?.getString("smsCategory")
            }
            (context as BaseActivity).showLoadingDialog()
            // AutoDispose ties the request to this dialog's lifecycle, so the subscriber is
            // disposed at the matching end event instead of calling back into a dead dialog.
            AppApi.getCaptcha(request).`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@CaptchaDialog
                    )
                )
            ).subscribe(
                object : DefaultSubscriber<RespCaptcha>() {
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        if (!AppUtil.checkActivityDestroy(context)) {
                            (context as BaseActivity).dismissLoadingDialog()
                        }
                        message.toast()
                        // A server rejection closes the dialog, and the close path posts the error
                        // event through onDismiss.
                        dismissAllowingStateLoss()
                    }

                    override fun onNetError(msg: String?) {
                        // On a network error the toast and dismiss happen only while the activity
                        // is alive.
                        if (!AppUtil.checkActivityDestroy(context)) {
                            (context as BaseActivity).dismissLoadingDialog()
                            R.string.net_error.toast()
                            dismissAllowingStateLoss()
                        }
                    }

                    override fun onSuccess(t: RespCaptcha) {
                        if (!AppUtil.checkActivityDestroy(context)) {
                            (context as BaseActivity).dismissLoadingDialog()
                        }

                        // 验证码发送次数超限提示
                        if (t.dailySendCount != null
                            && t.dailySendCount.toInt() >= t.tipThreshold
                        ) {
                            EventBus.getDefault().post(EventShowSmsTipDialog())
                        }
                        setData(t)
                    }
                })
        }
    }

    /**
     * 设置数据
     */
    private fun setData(data: RespCaptcha) {
        token = data.token
        var img1: String = data.b ?: ""
        var img2: String = data.s ?: ""
        // rateY and the openFlag test ("1" means true) are passed straight to the view. This
        // dialog is handed over as its CaptchaCallBack, whose commit and refresh are implemented
        // below.
        view!!.findViewById<CaptchaView>(R.id.captcha).reset(
            img1,
            img2,
            data.rateY,
            "1" == data.openFlag,
            this
        )
    }

    private fun verifyCaptcha(request: ReqVerifyCaptcha) {
        (context as BaseActivity).showLoadingDialog()
        AppApi.verifyCaptcha(request).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this@CaptchaDialog
                )
            )
        ).subscribe(
            object : DefaultSubscriber<RespValidateImgCode>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        (context as BaseActivity).dismissLoadingDialog()
                    }
                    // For the two codes 20149 and 20159 the captcha stays open and a common dialog
                    // is shown instead of a new challenge.
                    if (code == 20149 || code == 20159) {
                        DialogProvider.showCommonDialog(
                            getString(R.string.ume_app_name),
                            getString(R.string.tip_login_have_question),
                            getString(if (null == UserAccountProvider.instance().user) {
                                val userId = UserAccountProvider.instance().userId
                                if (null == userId || userId.isBlank()) {
                                    R.string.jump_feedback
                                } else {
                                    R.string.confirm
                                }
                            } else {
                                R.string.confirm
                            }),
                            getString(R.string.cancel),
                            object : CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    if (null == UserAccountProvider.instance().user) {
                                        val userId = UserAccountProvider.instance().userId
                                        // 未登录跳转反馈界面
                                        if (null == userId || userId.isBlank()) {
                                            // 跳转系统设置 - 反馈
                                            loadFeedback()
                                        }
                                    }
                                }
                            },
                            null
                        ).show(
                            activity?.supportFragmentManager,
                            "LoginFeedBackDialog",
                            activity
                        )
                    } else {
                        message.toast()
                        // Any other rejection shows the message and loads a fresh image so the
                        // user can slide again.
                        getCaptcha()
                    }
                }

                override fun onNetError(msg: String?) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        (context as BaseActivity).dismissLoadingDialog()
                    }
                    // A network error leaves the current challenge on screen for another try.
                    R.string.net_error.toast()
                }

                override fun onSuccess(t: RespValidateImgCode) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        (context as BaseActivity).dismissLoadingDialog()
                    }
                    // Must be set before dismissAllowingStateLoss, because onDismiss reads it to
                    // post the success event.
                    isSuccess = true

                    // 验证码发送次数超限提示
                    if (t.dailySendCount != null
                        && t.dailySendCount.toInt() >= t.tipThreshold) {
                        EventBus.getDefault().post(EventShowSmsTipDialog())
                    }

                    // The stored value is JSON mapping string keys to countdowns; a null or empty
                    // map leaves countDownTime unchanged.
                    var list = MMKVUtil.instance.decodePrimitive(
                        "sendEmailCountDownList", String::class.java)
                    val countDownMap = GsonManager.parseJson2Map2<String, Long>(
                        list as String? ?: "", object : TypeToken<HashMap<String, Long>>() {}.type) as HashMap<String, Long>?
                    if (countDownMap != null && countDownMap.isNotEmpty()) {
                        // For category "11" the key "1" is used if present, otherwise "99".
                        if ("11" == smsCategory) {
                            if (countDownMap.containsKey("1")) {
                                countDownTime = countDownMap.get("1") ?: countDownTime
                            } else if (countDownMap.containsKey("99")) {
                                countDownTime = countDownMap.get("99") ?: countDownTime
                            }
                        } else {
                            // A non-blank email argument uses the separate stored
                            // sendEmailCountDown int instead of the map.
                            if (null != arguments?.getString("email")
                                && !arguments?.getString("email")!!.isBlank()) {
                                var countDown = MMKVUtil.instance.decodePrimitive(
                                    "sendEmailCountDown", Int::class.java)
                                countDownTime = (countDown as Int?)?.toLong() ?: countDownTime
                            } else if (countDownMap.containsKey(t.sendNum?: "0")) {
                                var sendNum = t.sendNum.toLongOrNull() ?: 0
                                if (sendNum > 5) {
                                    sendNum = 99
                                }
                                countDownTime = countDownMap.get(sendNum.toString()) ?: countDownTime
                            } else if (countDownMap.containsKey("99")) {
                                countDownTime = countDownMap.get("99") ?: countDownTime
                            }
                        }
                    }
                    // Closing here triggers onDismiss, which posts the success event with the
                    // chosen countdown.
                    dismissAllowingStateLoss()
                }
            })
    }


    /**
     * Receives the slide offset x and sends it with the stored token. Type "1" adds the phone,
     * area code, category, image validation type, email and email auth fields from the arguments.
     */
    override fun commit(x: Float) {
        type?.let { type ->
            val request = ReqVerifyCaptcha()
            request.options.token = token
            request.options.type = type
            request.options.rateX = x
            if ("1" == type) {
                request.options.phone = arguments?.getString("phone")
                request.options.areaCode = arguments?.getString("areaCode")
                request.options.smsCategory = arguments?.getString("smsCategory")
                request.options.validateImgType = arguments?.getString("validateImgType")
                request.options.email = arguments?.getString("email")
                request.options.emailAuthType = arguments?.getString("emailAuthType")
            }
            verifyCaptcha(request)
        }
    }

    override fun init() {
        type = arguments?.getString("type")

        // A challenge passed in as "data" is shown directly and skips the first fetch.
        var data = arguments?.getSerializable("data") as RespCaptcha?
        if (data == null) {
            getCaptcha()
        } else {
            setData(data)
        }

        // smsCategory is read after the first fetch starts; it is only needed by the later verify
        // callback and the behaviour log below.
        smsCategory = arguments?.getString("smsCategory")
        if (smsCategory != null) {
            // Categories "11" to "15" each log a slider event with its own label and the device
            // identifier; any other value logs nothing.
            when(smsCategory) {
                "11" -> behaviorNow("滑块", false, "注册", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
                "12" -> behaviorNow("滑块", false, "找回", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
                "13" -> behaviorNow("滑块", false, "绑定", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
                "14" -> behaviorNow("滑块", false, "换绑_验证当前的", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
                "15" -> behaviorNow("滑块", false, "换绑_验证新的", SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(context))
            }
        }
    }

    /**
     * 跳转到反馈页面
     *
     */
    fun loadFeedback() {
        (context as BaseActivity).showLoadingDialog()
        // Fetches the "feedback" entry and, if the activity is still alive, opens its url in an
        // HTML page.
        AppApi.getSystemAgreement(
            "feedback")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@CaptchaDialog)))
            .subscribe(object : DefaultSubscriber<RespSettingAbout>(RespSettingAbout::class.java.name) {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        (context as BaseActivity).dismissLoadingDialog()
                    }
                    toast(message)
                }

                override fun onNetError(msg: String?) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        (context as BaseActivity).dismissLoadingDialog()
                    }
                    toast(R.string.net_error)
                }

                override fun onSuccess(about: RespSettingAbout?) {
                    if (!AppUtil.checkActivityDestroy(context)) {
                        (context as BaseActivity).dismissLoadingDialog()
                        Navigator.navToHtml(context, about?.url, "")
                    }
                }
            })
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The loading dialog is closed here as well, which covers a dismissal while a request is
        // still showing it.
        if (context is BaseActivity) {
            (context as BaseActivity).dismissLoadingDialog()
        }

        // Every dismissal posts exactly one result event, so listeners always learn how the
        // captcha ended.
        if (isSuccess) {
            EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.SUCCESS, countDownTime))
        } else {
            // 滑块验证未成功
            EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.ERROR, "1"))
        }

        super.onDismiss(dialog)
    }

    /**
     * Reloads only while verification has not succeeded, so a passed challenge is never replaced.
     */
    override fun refresh() {
        if (!isSuccess) {
            getCaptcha()
        }
    }
}
