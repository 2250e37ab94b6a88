/*
 * Hosts an X5WebView that loads the URL passed in the "url" argument after filling its
 * placeholders with user, app and room values. initView first configures the WebView in
 * webSetting, including a JavaScript bridge named UME_Dialog. It then makes the background
 * transparent and loads the URL. onDestroyView disables JavaScript and destroys the WebView before
 * the base class tears the view down.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import cn.dranovel.other.utils.ApplicationSingleton
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.WebJSBridge
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.X5WebView
import com.bribemex.kisslive.util.AppUtil
import com.hjq.language.MultiLanguages

@Layout(R.layout.fragment_web)
class WebFragment : BaseFragment() {

    override fun initView(view: View?) {
        webSetting()
        // Color 0 and alpha 0 make the WebView transparent, so the fragment's background shows
        // through.
        requireView().findViewById<X5WebView>(R.id.webView)?.setBackgroundColor(0)
        requireView().findViewById<X5WebView>(R.id.webView)?.getBackground()?.setAlpha(0)

        // Fill the URL's placeholders with the current user and app values
        val urlOri = arguments?.getString("url")
        // Each ${...} token is replaced literally, e.g. "page?uid=${userId}&lang=${language}" gets
        // the user id and the API language. A missing roomId becomes an empty string, and a
        // missing "url" argument means nothing is loaded.
        val url =
            urlOri?.replace("\${language}", AppUtil.getAPILanguage())
                ?.replace("\${userId}", UserAccountProvider.instance().getUserId())
                ?.replace("\${name}", AppUtil.getAppName(context))
                ?.replace("\${appName}", AppUtil.getAppName(context))
                ?.replace("\${appVersion}", "4.3.3")
                ?.replace(
                    "\${identity_id}",
                    UserAccountProvider.instance().getIdentityId()
                )
                ?.replace("\${roomId}", RoomDataCenter.instance.roomId ?: "")
                ?.replace("\${country}", "${MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication()).country}")
        if (url != null) {
            requireView().findViewById<X5WebView>(R.id.webView)?.loadUrl(url)
        }
        // After the WebView is set up, the app language is applied again using the language stored
        // by MultiLanguages.
        AppUtil.setAppLanguage(
            context,
            MultiLanguages.getAppLanguage(
                ApplicationSingleton.getInstance.getApplication()
            )
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun webSetting() {
        val settings = requireView().findViewById<X5WebView>(R.id.webView).settings
        val userAgent = settings.userAgentString
        // Keeps the default user agent and appends the app tag and version after a slash.
        val userAgentInfo = "$userAgent/bribemex.kissLive/4.3.3"
        settings.userAgentString = userAgentInfo

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        settings.javaScriptEnabled = true

        // The same name is set on the bridge and used as the JavaScript interface name, so page
        // scripts reach it as window.UME_Dialog.
        val jsBridge = WebJSBridge(context)
        jsBridge.setBridgeName("UME_Dialog")
        requireView().findViewById<X5WebView>(R.id.webView).addJavascriptInterface(
            jsBridge,
            "UME_Dialog"
        )

        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Pages are always loaded from the network, never from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setGeolocationEnabled(true)
        settings.domStorageEnabled = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        // JavaScript is disabled and the history cleared before destroy. All of this runs before
        // super, while the view can still be looked up.
        view?.findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = false
        view?.findViewById<WebView>(R.id.webView)?.clearHistory()
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }
}
