/*
 * Shows a human-verification web page inside a dialog and turns its result into a server check and
 * a send outcome. init copies the launch arguments into fields and, when a URL was passed,
 * configures and loads the WebView. An EventRecaptchaResult with a token arrives over EventBus,
 * which is registered between onCreate and onDestroy, and starts verifyCaptcha. verifyCaptcha
 * calls UserApi.reCaptcha and, on success, picks the countdown from cached settings. Every
 * dismissal then posts one EventSendSmsCallback: SUCCESS with the countdown when isSuccess was
 * set, otherwise ERROR.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.WebJSBridge
import com.bribemex.kisslive.eventbus.EventRecaptchaResult
import com.bribemex.kisslive.eventbus.EventSendSmsCallback
import com.bribemex.kisslive.eventbus.EventShowSMSTimesLimit
import com.bribemex.kisslive.eventbus.EventShowSmsTipDialog
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.req.BaseReqEntity
import com.bribemex.kisslive.net.bean.resp.RespValidateImgCode
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.X5WebView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchMain
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bribemex.kisslive.util.ViewUtil

@Layout(R.layout.dialog_recaptcha)
class ReCaptchaDialog : BaseDialog() {

  /**
   * Bundle keys the caller uses to pass arguments; init reads each one back, and a missing key
   * becomes an empty string.
   */
  companion object {
    @JvmStatic
    val urlTag = "urlTag"
    @JvmStatic
    val validateImgTag = "validateImgTag"
    @JvmStatic
    val areaCodeTag = "areaCodeTag"
    @JvmStatic
    val phoneTag = "phoneTag"
    @JvmStatic
    val smsCategoryTag = "smsCategoryTag"
    @JvmStatic
    val emailTag = "emailTag"
    @JvmStatic
    val emailAuthTypeTag = "emailAuthTypeTag"
    @JvmStatic
    val parentTag = "parentTag"
  }

  /**
   * Name under which the WebJSBridge is exposed to page scripts; the bridge is given the same name
   * so both sides match.
   */
  private val bridgeName = "UME"
  /**
   * Set only in verifyCaptcha's success path; onDismiss reads it to choose between a SUCCESS and
   * an ERROR callback.
   */
  private var isSuccess = false
  var url = ""
  var validateImgType = ""
  var areaCode = ""
  var phone = ""
  var smsCategory = ""
  var email = ""
  var emailAuthType = ""
  /**
   * Countdown passed with the SUCCESS callback; it stays 60 unless the cached settings read in
   * verifyCaptcha override it.
   */
  private var countDownTime: Long = 60
  private var parent = ""
  /**
   * Resolved once at construction; a null device id becomes an empty string for the behavior logs.
   */
  private val deviceId: String = BaseReqEntity.DeviceInfo().deviceId ?: ""

  /**
   * Copies every launch argument into fields that verifyCaptcha and the behavior logs read later,
   * then logs that the verification window opened.
   */
  override fun init() {
    validateImgType = arguments?.getString(validateImgTag) ?: ""
    areaCode = arguments?.getString(areaCodeTag) ?: ""
    phone = arguments?.getString(phoneTag) ?: ""
    smsCategory = arguments?.getString(smsCategoryTag) ?: ""
    email = arguments?.getString(emailTag) ?: ""
    emailAuthType = arguments?.getString(emailAuthTypeTag) ?: ""
    parent = arguments?.getString(parentTag) ?: ""
    url = arguments?.getString(urlTag) ?: ""
    // With a blank URL the WebView is left unconfigured and nothing is loaded.
    if (url.isNotBlank()) {
      webViewSetting()
      requireView().findViewById<X5WebView>(R.id.webview)?.loadUrl(url)
    }
    behavior("登录", false, getBehaviorTitle(), "人机验证窗口", "", deviceId)
  }

  /**
   * Maps the parent screen type to a page label for the behavior logs; a blank or unmatched parent
   * yields an empty label.
   */
  private fun getBehaviorTitle(): String {
    var pageName = ""
    if (parent.isNotBlank()) {
      pageName = when (parent) {
        Constants.SetPwdType.PhoneRegister.value -> "手机号注册页面"
        Constants.SetPwdType.PhoneForget.value -> "手机号忘记密码页面"
        Constants.SetPwdType.EmailForget.value -> "邮箱忘记密码页面"
        Constants.SetPwdType.EmailSMSLogin.value -> "邮箱验证码登录页面"
        else -> ""
      }
    }
    return pageName
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun webViewSetting() {
    val settings = requireView().findViewById<X5WebView>(R.id.webview)?.settings
    val oldUserAgent = settings?.userAgentString
    // Appends an app marker to the existing user agent rather than replacing it.
    val newUserAgent = oldUserAgent + "/examplecorp.kissLive/4.3.3"
    settings?.userAgentString = newUserAgent
    android.webkit.CookieManager.getInstance().setAcceptCookie(true)
    settings?.javaScriptEnabled = true

    // The bridge is attached before init calls loadUrl, because a JavaScript interface only
    // becomes visible to pages loaded after it is added.
    WebJSBridge(context).also {
      it.setBridgeName(bridgeName)
      requireView().findViewById<X5WebView>(R.id.webview)?.addJavascriptInterface(it, bridgeName)
    }
    settings?.useWideViewPort = true
    settings?.loadWithOverviewMode = true
    settings?.javaScriptCanOpenWindowsAutomatically = true
    // The cache is bypassed, so each opening fetches the page from the network.
    settings?.cacheMode = WebSettings.LOAD_NO_CACHE
    settings?.setGeolocationEnabled(true)
    settings?.domStorageEnabled = true
    settings?.setSupportZoom(false)
    settings?.builtInZoomControls = false
    settings?.displayZoomControls = false
    requireView().findViewById<X5WebView>(R.id.webview)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    requireView().findViewById<X5WebView>(R.id.webview)?.webChromeClient = MyWebChromeClient(this)
    requireView().findViewById<X5WebView>(R.id.webview)?.webViewClient = object : WebViewClient() {
      // On API 23 and later this callback fires for failing subresources as well as the main page,
      // so any failed request closes the dialog; isSuccess is still false, so onDismiss posts
      // ERROR.
      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val fragment = DialogProvider.showCommonDialog(
          activity?.resources?.getString(R.string.ume_app_name),
          activity?.resources?.getString(R.string.net_error),
          activity?.resources?.getString(R.string.confirm),
          activity?.resources?.getString(R.string.cancel), null, null
        )
        fragment.show(activity?.supportFragmentManager, "LOadRecaptchaError", activity)
        dismissAllowingStateLoss()
      }
    }
    settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
  }

  /**
   * Registers for EventRecaptchaResult; the isRegistered check avoids the exception EventBus
   * throws when the same subscriber registers twice.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * Runs on every dismissal path, so one EventSendSmsCallback is posted per close; the loading
   * dialog is hidden first in case verification is still pending.
   */
  override fun onDismiss(dialog: DialogInterface) {
    if (context is BaseActivity) {
      (context as BaseActivity).dismissLoadingDialog()
    }
    if (isSuccess) {
      EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.SUCCESS, countDownTime))
    } else {
      EventBus.getDefault().post(EventSendSmsCallback(EventSendSmsCallback.SmsCallbackType.ERROR, "1"))
    }
    super.onDismiss(dialog)
  }

  /**
   * Sends the token, together with the fields from init, to UserApi.reCaptcha; AutoDispose ties
   * the subscription to the activity lifecycle.
   */
  private fun verifyCaptcha(token: String) {
    (context as BaseActivity?)?.showLoadingDialog()
    UserApi.reCaptcha(token, validateImgType, areaCode, phone, smsCategory, email, emailAuthType)
      .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity?.lifecycle)))
      .subscribe(object : DefaultSubscriber<RespValidateImgCode>() {
        override fun onSuccess(value: RespValidateImgCode) {
          behavior("登录", true, getBehaviorTitle(), "发送验证码", "人机验证成功", deviceId)
          if (!AppUtil.checkActivityDestroy(context)) {
            (context as BaseActivity).dismissLoadingDialog()
          }
          //<--发送验证码成功,后台告知是否达到人机验证的次数，达到弹框提示-->
          value.dailySendCount?.let {
            // For example, a dailySendCount of 5 with tipThreshold 5 posts the tip event; a null
            // count skips the check.
            if (it.toInt() >= value.tipThreshold) {
              EventBus.getDefault().post(EventShowSmsTipDialog())
            }
          }
          //显示倒计时时间[大于5次取"99"对应的时间，否则按照发送次数取]
          isSuccess = true
          var times: Long
          // The countdown table is cached as JSON, keyed by send count as a string, with "99" as a
          // catch-all key.
          val hashMapString = MMKVUtil.getInstance().decodePrimitive("sendEmailCountDownList", String::class.java) as String? ?: ""
          val hashMapCountDownTime = GsonManager.parseJson2Map2<String, Long>(hashMapString, (object : TypeToken<HashMap<String, Long>>() {}).type) as HashMap<String, Long>?
          if (!hashMapCountDownTime.isNullOrEmpty()) {
            when {
              "11" == smsCategory -> {
                if (hashMapCountDownTime.containsKey("1")) {
                  countDownTime = hashMapCountDownTime["1"] ?: countDownTime
                } else {
                  if (hashMapCountDownTime.containsKey("99")) {
                    times = hashMapCountDownTime["99"] ?: countDownTime
                  }
                }
              }
              // Send counts above 5 fold into the "99" key: sendNum "7" reads entry "99", while
              // sendNum "3" reads entry "3". A missing entry keeps the current countDownTime.
              hashMapCountDownTime.containsKey(value.sendNum) -> {
                times = if ((value.sendNum.toLongOrNull() ?: 0) > 5) {
                  99
                } else {
                  value.sendNum.toLongOrNull() ?: 0
                }
                countDownTime = hashMapCountDownTime[times.toString()] ?: countDownTime
              }
              else -> {
                if (hashMapCountDownTime.containsKey("99")) {
                  times = hashMapCountDownTime["99"] ?: countDownTime
                }
              }
            }
          }
          //邮箱使用单独保存的倒计时时间
          if (email.isNotBlank()) {
            countDownTime = ((MMKVUtil.getInstance().decodePrimitive("sendEmailCountDown", Int::class.java) as Int?)?.toLong() ?: countDownTime)
          } else {
            if (hashMapCountDownTime?.containsKey("99") == true) {
              times = hashMapCountDownTime["99"] ?: countDownTime
            }
          }
          // Dismissing here triggers onDismiss, which posts SUCCESS with the chosen countDownTime.
          dismissAllowingStateLoss()
        }

        override fun onApiError(code: Int, message: String?, data: Any?) {
          if (!AppUtil.checkActivityDestroy(context)) {
            (context as BaseActivity?)?.dismissLoadingDialog()
          }
          // Codes 20149 and 20159 are handled as the send-limit case: instead of a toast, a limit
          // event is posted carrying the page label.
          if (code != 20149 && code != 20159) {
            behavior("登录", true, getBehaviorTitle(), "发送验证码", "人机验证失败", deviceId)
            toast(message)
          } else {//次数受限
            behavior("登录", false, getBehaviorTitle(), "发送验证码", "次数受限弹窗", deviceId)
            EventBus.getDefault().post(EventShowSMSTimesLimit().also { it.behaviorTitle = getBehaviorTitle() })
          }
          // isSuccess is still false here, so onDismiss posts the ERROR callback.
          dismissAllowingStateLoss()
        }

        // Unlike the other outcomes, a network error leaves the dialog open with the page in
        // place.
        override fun onNetError(message: String?) {
          if (!AppUtil.checkActivityDestroy(context)) {
            (context as BaseActivity?)?.dismissLoadingDialog()
          }
          toast(R.string.net_error)
        }
      })
  }

  /**
   * WebChromeClient
   */
  class MyWebChromeClient(private val dialog: ReCaptchaDialog) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
      return super.onConsoleMessage(consoleMessage)
    }

    //处理javascript中的alert
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
      // Confirming without showing anything lets the page continue past an alert; returning true
      // tells the WebView the dialog was handled.
      result.confirm()
      return true
    }

    //处理javascript中的confirm
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
      // Confirm and prompt are both answered as cancelled, so the page gets a negative answer
      // without any UI.
      result.cancel()
      return true
    }

    //处理javascript中的prompt
    override fun onJsPrompt(view: WebView, url: String, message: String,
      defaultValue: String, result: JsPromptResult): Boolean {
      result.cancel()
      return true
    }

    //根据加载进度显示或隐藏加载图
    override fun onProgressChanged(view: WebView, newProgress: Int) {
      val loadingView = dialog.requireView().findViewById<AppCompatImageView>(R.id.loadingView)
      if (loadingView != null) {
        // The loading image stays visible until progress reaches 100 and shows again whenever a
        // new load reports less.
        if (newProgress == 100) {
          loadingView.gone()
        } else {
          loadingView.visible()
        }
      }
      super.onProgressChanged(view, newProgress)
    }

    //不打开文件选择
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
      fileChooserParams: FileChooserParams): Boolean {
      // Returning true claims the request, so no file chooser is opened.
      return true
    }
  }

  /**
   * Handles verification tokens delivered over EventBus; null or blank tokens are ignored, and
   * nothing runs when the dialog has no activity whose lifecycleScope can launch the work.
   */
  @Subscribe
  fun onEvent(event: EventRecaptchaResult) {
    if (!event.token.isNullOrBlank()) {
      activity?.lifecycleScope?.launchMain {
        behavior("登录", true, getBehaviorTitle(), "人机验证窗口", "同意验证", deviceId)
        verifyCaptcha(event.token ?: "")
      }
    }
  }

  /**
   * Sizes the window on each start to the screen width and height, each reduced by 50dp.
   */
  override fun onStart() {
    super.onStart()
    dialog?.window?.setLayout(
      ViewUtil.getScreenWidth(activity) - 50.dpInt,
      ViewUtil.getScreenSize(activity).height() - 50.dpInt
    )
  }
}
