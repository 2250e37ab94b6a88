/*
 * Shows the red-envelope rule page in an X5WebView. initView wires the back button to the host's
 * BackClick listener, then configures the web view and registers a JavaScript bridge. It then
 * builds the page URL from the localized choiceUrl template in CommonInfoProvider.redEnvelopesInfo
 * and loads it. The host sets the listener through setListener, and onDestroy clears it.
 * onDestroyView tears the web view down before the view hierarchy is released.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import cn.dranovel.other.utils.ApplicationSingleton
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.WebJSBridge
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.X5WebView
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.hjq.language.MultiLanguages

@Layout(R.layout.fragment_red_envelopes_rule)
class RedEnvelopesRuleFragment : BaseFragment() {

    private var listener: BackClick? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun webSetting() {
        // The settings object is read once and reused. The user agent keeps whatever the web view
        // reports and gets the app suffix appended.
        val mWsm = requireView().findViewById<X5WebView>(R.id.webView).getSettings()
        mWsm.setUserAgentString(
            mWsm.getUserAgentString() + "/bribemex.kissLive/4.3.3"
        )
        //允许Cookie
        CookieManager.getInstance().setAcceptCookie(true)
        //javaScript支持
        mWsm.javaScriptEnabled = true
        // The bridge is registered under the same name as its bridgeName, so page scripts that
        // call UME_Dialog reach this object.
        val bridge = WebJSBridge(context)
        bridge.bridgeName = "UME_Dialog"
        requireView().findViewById<X5WebView>(R.id.webView)
            .addJavascriptInterface(bridge, "UME_Dialog")
        //设置适应Html<meta>标签
        mWsm.useWideViewPort = true
        //加载页面缩小到适应屏
        mWsm.loadWithOverviewMode = true
        mWsm.javaScriptCanOpenWindowsAutomatically = true
        //不使用缓存
        mWsm.cacheMode = WebSettings.LOAD_NO_CACHE
        //开启定位
        mWsm.setGeolocationEnabled(true)
        // 开启Dom Storage 缓存
        mWsm.domStorageEnabled = true
        //禁掉android缩放功能
        mWsm.setSupportZoom(false)
        mWsm.builtInZoomControls = false
        mWsm.displayZoomControls = false
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // them all.
        mWsm.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    override fun initView(view: View?) {
        requireView().findViewById<TouchDownImageView>(R.id.back)
            ?.setOnClickListener {
                listener?.onClick()
            }

        // webSetting must run before loadUrl so the settings and the bridge already apply to the
        // first page load.
        webSetting()
        // A zero colour and zero background alpha make the web view transparent, so the fragment's
        // own layout shows through.
        requireView().findViewById<X5WebView>(R.id.webView)
            ?.setBackgroundColor(0)
        requireView().findViewById<X5WebView>(R.id.webView)
            ?.background?.alpha = 0

        // The chain stops, and nothing is loaded, if redEnvelopesInfo, choiceUrl or the entry for
        // the current app language is null. Each placeholder is replaced literally, so a template
        // such as "?lang=${language}&uid=${userId}" gets the API language and the user id. A null
        // roomId becomes an empty string.
        val redEnvelopesInfo = CommonInfoProvider.redEnvelopesInfo
        redEnvelopesInfo?.choiceUrl?.get(AppUtil.getAppLanguageString())
            ?.replace("\${language}", AppUtil.getAPILanguage())?.replace(
                "\${userId}",
                UserAccountProvider.instance().userId
            )?.replace("\${name}", AppUtil.getAppName(context))
            ?.replace("\${appName}", AppUtil.getAppName(context))
            ?.replace("\${appVersion}", "4.3.3")?.replace(
                "\${identity_id}",
                UserAccountProvider.instance().identityId
            )?.replace("\${roomId}", RoomDataCenter.instance.roomId ?: "")?.replace(
                "\${country}",
                MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication<android.app.Application>()).country
            )?.let {
                requireView().findViewById<X5WebView>(R.id.webView)?.loadUrl(it)
            }

        // After the page load starts, the app language read from MultiLanguages is applied again
        // to this context.
        AppUtil.setAppLanguage(
            context,
            MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication<android.app.Application>())
        )
    }

    fun getListener(): BackClick? = listener

    fun setListener(listener: BackClick?) {
        this.listener = listener
    }

    override fun initData() {

    }

    interface BackClick {
        fun onClick()
    }

    override fun onDestroyView() {
        // JavaScript is turned off and the history cleared before destroy. All of this runs before
        // super, while requireView still returns the view.
        requireView().findViewById<X5WebView>(R.id.webView)?.settings?.javaScriptEnabled = false; // 禁止js执行
        requireView().findViewById<X5WebView>(R.id.webView)?.clearHistory();
        requireView().findViewById<X5WebView>(R.id.webView)?.destroy();
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener here keeps the fragment from holding on to its host after
        // destruction.
        listener = null
    }
}
