/*
 * Bottom dialog that shows mobile YouTube in a WebView and lets the user send the video they are
 * playing to the room. After each page finishes loading, a script is injected that reports the
 * video id, the URL and whether the video is playing through the "Android" bridge. sendToAndroid
 * parses each report, stores the id and URL, and shows or hides the play button on the main
 * thread. Clicking the button posts EventPlayYouTubeVideo on EventBus, unless that id was the last
 * one posted. The bridge must be registered before loadUrl so the injected script can find it.
 */
package com.bribemex.kisslive.room.video_room.dialog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.video_room.event.EventPlayYouTubeVideo
import com.bribemex.kisslive.ui.view.X5WebView
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimTransparentDialog
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

@Layout(R.layout.dialog_youtube_search)
class YouTubeSearchDialog : BaseBottomAnimTransparentDialog() {
    /**
     * mVideoUrl and mVideoId hold the last report whose video was playing and had a non-blank id;
     * a later non-playing report hides the button but does not clear them.
     */
    private var mVideoUrl = ""
    private var mVideoId = ""
    /**
     * Id last posted to EventBus. It starts empty and blank ids return early in the click handler,
     * so the first valid click always posts.
     */
    private var tempVideoId = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        requireView().findViewById<FrameLayout>(R.id.back_lay)?.setOnClickListener {
            this.dismissAllowingStateLoss()
        }
        // JavaScript must be enabled for both the injected script and the Android bridge to run.
        requireView().findViewById<X5WebView?>(R.id.webView)?.settings?.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            setGeolocationEnabled(true)
            domStorageEnabled = true
            setSupportZoom(false) // 阻止缩放
            builtInZoomControls = false // 禁用缩放手势
            displayZoomControls = false // 禁用显示缩放按钮
        }

        requireView().findViewById<X5WebView?>(R.id.webView)?.setLayerType(
            View.LAYER_TYPE_HARDWARE, null
        )
        requireView().findViewById<X5WebView?>(R.id.webView)?.settings?.apply {
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Only onPageFinished adds behaviour; every other override just defers to the default
        // client.
        requireView().findViewById<X5WebView?>(R.id.webView)?.webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Runs after every finished load, because a new document no longer has a
                    // script injected into an earlier one.
                    injectJavaScript()
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                override fun onReceivedError(
                    view: WebView, request: WebResourceRequest, error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                }

                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                }

                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                }
            }
        requireView().findViewById<X5WebView?>(R.id.webView)?.webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                }
            }
        requireView().findViewById<AppCompatTextView>(R.id.playVideoBtn)?.setOnClickListener {
            // Ignores taps that come too quickly after the previous one.
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            if (mVideoId.isBlank()) return@setOnClickListener
            DebugLog.e("QKMZOMDUUOXX", "videoUrl=$mVideoId")
            // Only the last posted id is remembered. For example, playing A posts A, a second tap
            // on A shows the no_repeat toast, B then posts B, and going back to A posts A again.
            if (tempVideoId == mVideoId) context?.resources?.getString(R.string.no_repeat)
                .toastNow() else {
                tempVideoId = mVideoId
                EventBus.getDefault().post(EventPlayYouTubeVideo(mVideoId, mVideoUrl))
            }

        }
        // 启用第三方 Cookie
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled per WebView, so this call must receive the same view
        // that loads the page.
        CookieManager.getInstance().setAcceptThirdPartyCookies(
            requireView().findViewById<X5WebView>(R.id.webView), true
        )

        // The interface has to exist before loadUrl, because the injected script calls
        // Android.postVideoData directly.
        setupJavascriptInterface()
        requireView().findViewById<X5WebView>(R.id.webView)?.loadUrl(
            "https://m.youtube.com/"
        )
    }

    private fun setupJavascriptInterface() {
        // Methods marked @JavascriptInterface are called on a WebView background thread, not the
        // main thread. This is why sendToAndroid moves its view changes onto the main thread.
        requireView().findViewById<X5WebView>(R.id.webView).addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun postVideoData(data: String) {
                sendToAndroid(data)

            }
        }, "Android")
    }

    private fun sendToAndroid(data: String) {
        try {
            // Strips surrounding quotes and every backslash, so a payload that arrives as a
            // quoted, escaped JSON string can be parsed as a plain object.
            val cleanData = data.trim('"').replace("\\", "")  // 去掉前后双引号
            // 解析 JSON
            val jsonObject = JSONObject(cleanData)
            // A JSON null videoId, sent when the script's getVideoId finds nothing, becomes an
            // empty string so the blank check below rejects it.
            val id = if (jsonObject.isNull("videoId")) "" else {
                jsonObject.optString("videoId", "N/A")
            }
            val url = jsonObject.optString("videoUrl", "N/A")
            val isPlaying = jsonObject.optBoolean("isPlaying", false)
            DebugLog.e(
                "QKMZOMDUUOXX", "videoUrl=$url" + ",videoId = $id" + ",isPlaying=$isPlaying"
            )
            // Only a playing video with an id updates the stored values and shows the button; any
            // other report just hides the button.
            if (isPlaying && !id.isNullOrBlank()) {
                mVideoUrl = url
                mVideoId = id
                CoroutinesUtil.launchMain(this@YouTubeSearchDialog) {
                    requireView().findViewById<AppCompatTextView?>(R.id.playVideoBtn)?.let {
                        it.visible()
                    }
                }

            } else {
                CoroutinesUtil.launchMain(this@YouTubeSearchDialog) {
                    requireView().findViewById<AppCompatTextView?>(R.id.playVideoBtn)?.let {
                        it.gone()
                    }
                }

            }
        } catch (e: Exception) {
            // Malformed payloads are only logged, leaving the stored values and the button as they
            // were.
            e.printStackTrace()
        }
    }

    /**
     * The script keeps lastUrl, lastVideoId and lastIsPlaying in a closure. It reports when the id
     * changes, when the video is playing, or when the playing state flips, so every play event is
     * sent but a repeated pause is not. getVideoId tries the v query parameter, then the text
     * after /shorts/ (".../shorts/abc" gives "abc"), then the video-id attribute of
     * ytd-watch-flexy. A one-second poll catches in-page URL changes and waits a further second
     * before checking the video element again.
     */
    private fun injectJavaScript() {
        // 使用 Kotlin 多行字符串（原始字符串）书写 JS 代码，避免大量转义
        val js = """
    (function() {
    let lastUrl = location.href;
    let lastVideoId = "";
    let lastIsPlaying = false;

    function getVideoId() {
        try {
            const url = new URL(location.href);
            if (url.searchParams.get('v')) return url.searchParams.get('v');
            if (location.href.includes("/shorts/")) return location.href.split("/shorts/")[1];
            const flexy = document.querySelector('ytd-watch-flexy');
            if (flexy && flexy.hasAttribute('video-id')) return flexy.getAttribute('video-id');
        } catch (e) {}
        return null;
    }

    function sendVideoInfo(videoElement) {
        const videoId = getVideoId();
        const isPlaying = videoElement && !videoElement.paused;
        const videoUrl = location.href;

        if (videoId !== lastVideoId || isPlaying || isPlaying !== lastIsPlaying) {
            lastVideoId = videoId;
            lastIsPlaying = isPlaying;
            Android.postVideoData(JSON.stringify({
                videoId: videoId,
                videoUrl: videoUrl,
                isPlaying: isPlaying
            }));
        }
    }

    function checkVideo() {
        const video = document.querySelector('video');
        if (video) {
            video.addEventListener('play', () => sendVideoInfo(video));
            video.addEventListener('pause', () => sendVideoInfo(video));
            sendVideoInfo(video);
        }
    }

    // 检查 URL 是否变更
    setInterval(() => {
        if (location.href !== lastUrl) {
            lastUrl = location.href;
            setTimeout(() => checkVideo(), 1000);
        }
    }, 1000);

    // 初始化执行一次
    checkVideo();
})();
    """.trimIndent()
        // No result callback is needed, because the script reports back only through the bridge.
        requireView().findViewById<X5WebView?>(R.id.webView)?.evaluateJavascript(js, null)
    }
}
