/*
 * Shows a full-screen bottom dialog that hosts a WebView game. init registers for EventBus, sets
 * up the WebView with a JavaScript bridge, then requests the game config. On success the config
 * JSON goes into the bridge and the returned URL is loaded. A loading animation stays up until
 * EventYomiHideSplash arrives or the request fails. Tapping the root layout or pressing back only
 * asks the room controller to confirm finishing; EventFinishGameConfirm or EventYomiClose then
 * dismisses the dialog. Gold updates are pushed into the page, and onDestroy destroys the WebView
 * and unregisters from EventBus.
 */
package com.bribemex.kisslive.game.yomi

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventFinishGameConfirm
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.YomiApi
import com.bribemex.kisslive.net.bean.resp.RespYomiConfig
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.X5WebView
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimTransparentDialog
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.dialog_yomi.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_yomi)
class YomiWebDialog : BaseBottomAnimTransparentDialog() {

    /**
     * Created in webViewSetting, filled with the config JSON in loadConfigData's onSuccess, and
     * nulled in onDestroy.
     */
    private var bridge: WebJSBridgeYomi? = null

    //gameId
    var gameId: String = ""

    //是否全屏
    var isFullScreen: Boolean = true

    //窗口比ratio
    var ratio: String = "1:1.5"
        set(value) {
            // A blank value falls back to the default, so setting "  " stores "1:1.5" and setRatio
            // never gets an empty dimensionRatio.
            field = value.ifBlank { "1:1.5" }
        }

    /**
     * webViewSetting must run before loadConfigData, because onSuccess writes into bridge, which
     * only webViewSetting creates. gameId and isFullScreen should be set before init, since the
     * request and the first layout pass read them.
     */
    override fun init() {

        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when a subscriber registers twice, so the check keeps a repeated
            // init from failing.
            EventBus.getDefault().register(this)
        }

        //点击事件
        rootLayout?.setOnClickListener {
            // Rapid repeated taps are dropped so the confirm dialog is not requested several
            // times.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The tap does not close the dialog itself; closing waits for the
            // EventFinishGameConfirm that the confirm flow posts.
            RoomDataCenter.getInstance().controller.showFinishGameConfirmDialog()
        }

        //web设置
        webViewSetting()

        //请求接口
        loadConfigData()

        //重置显示范围
        setRatio()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val result = super.onCreateDialog(savedInstanceState)
        // Only ACTION_UP is matched, so one press of back requests the confirm dialog once.
        // Returning true consumes that event, so the dialog's own back handling does not cancel
        // it.
        result.setOnKeyListener { _, keyCode, event ->
            //在webview中点击返回键时，不要将dialog关闭
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                //优先处理finish,和点击X的逻辑一致
                RoomDataCenter.getInstance().controller.showFinishGameConfirmDialog()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return result
    }

    override fun onStart() {
        super.onStart()
        // The window is sized in onStart, after the dialog window exists, so the WebView's
        // full-screen or ratio layout is measured against the whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        // Once bridge is null, a late onSuccess writes through a safe call and does nothing.
        bridge = null
        try {
            // Teardown runs inside try, so an exception is only printed and super.onDestroy and
            // the EventBus unregister still run.
            rootLayout?.removeAllViews()
            webView?.onPause()
            webView?.removeAllViews()
            webView?.destroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventYomiClose) {
        // dismissAllowingStateLoss lets this close the dialog even after the host's state has been
        // saved.
        dismissAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventFinishGameConfirm) {
        dismissAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventYomiHideSplash) {
        // The splash is hidden only when this event arrives, not when the page finishes loading.
        hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventGoldUpdate) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "YomiWebDialog : 收到 EventGoldUpdate 事件 (用户金币余额更新) --> 余额 = ${UserAccountProvider.instance().gold}")
        //通知yomi余额变更
        webView.evaluateJavascript("javascript:window.onBalanceUpdate(${UserAccountProvider.instance().gold})") {
            DebugLog.e(TAG, "_")
            DebugLog.e(TAG, "通知Yomi更新余额完成 --> js返回值 = $it")
        }
    }

    private fun loadConfigData() {
        //请求yomi配置数据
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "loadConfigData --> 请求Yomi配置接口 --> gameId = $gameId , isFullScreen = $isFullScreen , ratio = $ratio , roomId = ${RoomDataCenter.getInstance().roomId}")

        //显示加载动画
        showLoading()

        // A null roomId is sent as an empty string. AutoDispose ties the subscription to this
        // dialog's lifecycle, so callbacks stop once it ends.
        YomiApi.getConfig(RoomDataCenter.getInstance().roomId ?: "", gameId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespYomiConfig>() {
                override fun onApiError(code: Int, message: String?, obj: Any?) {
                    DebugLog.e(TAG, "_")
                    DebugLog.e(TAG, "请求【Yomi配置接口】onApiError --> code = $code , message = $message")
                    toast(message)
                    hideLoading()
                    // Any API error closes the dialog after the message toast, since the game
                    // cannot start without a config.
                    dismissAllowingStateLoss()
                }

                override fun onNetError(message: String?) {
                    DebugLog.e(TAG, "_")
                    DebugLog.e(TAG, "请求【Yomi配置接口】onNetError --> message = $message")
                    toast(R.string.net_error)
                    hideLoading()
                    dismissAllowingStateLoss()
                }

                override fun onSuccess(config: RespYomiConfig?) {
                    DebugLog.e(TAG, "_")
                    DebugLog.e(TAG, "请求【Yomi配置接口】onSuccess --> ")
                    if (DebugLog.logIsOpen) {
                        DebugLog.e(TAG, "yomiConfig = ${config?.yomiConfig}")
                        DebugLog.e(TAG, "yomiDownloadUrl = ${config?.yomiDownloadUrl}")
                    }
                    // A response arriving after dismissal or after the view is gone is ignored.
                    if (webView == null || isDismissed) {
                        return
                    }
                    // A missing URL or config is handled like a network error: the net_error
                    // toast, loading hidden and the dialog closed.
                    if (config == null || config.yomiDownloadUrl.isNullOrEmpty() || config.yomiConfig.isNullOrEmpty()) {
                        onNetError(null)
                        return
                    }
                    // The config is stored before loadUrl so the page's script can read it through
                    // the bridge as soon as it starts.
                    bridge?.configJsonString = config.yomiConfig
                    webView.loadUrl(config.yomiDownloadUrl)
                }

            })
    }

    private fun setRatio() {
        webView?.apply {
            // The listener is never removed, so it runs on every later layout pass. It rereads
            // isFullScreen and ratio each time, so changes made after init take effect on the next
            // pass.
            viewTreeObserver?.addOnGlobalLayoutListener {
                webView?.let { view ->
                    (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                        if (isFullScreen) {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                        } else {
                            // dimensionRatio is width:height, so with the width as the known side,
                            // "1:1.5" turns a 1080 px width into a 1620 px height.
                            dimensionRatio = ratio
                        }
                        view.layoutParams = this
                    }
                }
            }
        }
    }

    private fun showLoading() {
        // The animated WebP is decoded from assets again on every call.
        val decoder = AssetStreamLoader(context, "loading.webp")
        val drawable = WebPDrawable(decoder)
        loadingView?.setImageDrawable(drawable)
        loadingView?.let { visible(it) }
    }

    private fun hideLoading() {
        loadingView?.let { clear(it) }
        loadingView?.let { gone(it) }
    }

    private fun webViewSetting() {
        val settings: WebSettings? = webView?.settings
        val userAgent = settings?.userAgentString + "/bribemex.kissLive/4.3.3"
        settings?.userAgentString = userAgent
        CookieManager.getInstance().setAcceptCookie(true)
        settings?.javaScriptEnabled = true
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.setSupportMultipleWindows(true)
        // With LOAD_NO_CACHE, every load goes to the network.
        settings?.setCacheMode(WebSettings.LOAD_NO_CACHE) // 关闭webview中缓存
        settings?.setGeolocationEnabled(true) // 启用地理定位
        settings?.setDomStorageEnabled(true)
        // 不支持缩放，不显示缩放工具
        settings?.setSupportZoom(false)
        settings?.setBuiltInZoomControls(false)
        settings?.setDisplayZoomControls(false)
        webView?.webChromeClient = MyWebChromeClient()
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        bridge = WebJSBridgeYomi(this)
        // Android exposes an added interface only from the next page load onward, so it is
        // registered here, before loadConfigData loads the URL. Page script sees it as the global
        // object yomi.
        webView?.addJavascriptInterface(bridge!!, "yomi")
        if (DebugLog.logIsOpen) {
            // Remote debugging of page content is turned on only when logging is open.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        //允许WebView使用File协议
        settings?.setAllowFileAccessFromFileURLs(true)
        settings?.setAllowUniversalAccessFromFileURLs(true)
        // The WebView is made transparent so the transparent dialog shows through until the page
        // draws.
        webView?.setBackgroundColor(0)
        webView?.background?.alpha = 0
    }

    /**
     * Answers every page dialog without showing native UI: alert is confirmed, confirm and prompt
     * are cancelled, and the file chooser gets null. Each handler returns true, so script
     * confirm() gets false and prompt() gets null.
     */
    class MyWebChromeClient : WebChromeClient() {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }


        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            result.confirm()
            return true
        }

        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            result.cancel()
            return true
        }

        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            result.cancel()
            return true
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Passing null reports the choice as cancelled. The callback must be completed, or the
            // WebView will not open another chooser.
            filePathCallback.onReceiveValue(null)
            return true
        }
    }

    companion object {
        private const val TAG = "MLMDOBHROMHL"
    }
}
