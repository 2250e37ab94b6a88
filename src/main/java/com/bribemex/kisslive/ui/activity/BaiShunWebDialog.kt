/*
 * Shows a full-screen bottom dialog that fetches a game's config and info, downloads and unzips
 * the game package into the disk cache, and runs its index.html in an X5WebView. init registers
 * with EventBus, configures the WebView with a JavaScript bridge and calls requestGameConfig. That
 * request stores the config and then calls requestGameInfo, which sizes the WebView and either
 * loads an already unpacked page or hands off to downloadGame and then to unZip on a background
 * thread. EventBus events let other code inject JavaScript, close the dialog, or tear the WebView
 * down after the player confirms leaving. The back key and taps on the root view ask for that
 * confirmation instead of closing the dialog directly.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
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

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.engine.WebJSBridgeBaiShun
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventBaiShunClose
import com.bribemex.kisslive.eventbus.EventBaiShunJs
import com.bribemex.kisslive.eventbus.EventBaiShunPaySuccessed
import com.bribemex.kisslive.eventbus.EventFinishGameConfirm
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.BaiShunApi
import com.bribemex.kisslive.net.bean.resp.RespBaiShunGameConfigData
import com.bribemex.kisslive.net.bean.resp.RespBaiShunGameInfoData
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.ZipUtil
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.X5WebView
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.ThreadManager
import com.bribemex.kisslive.util.getZipName
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 下载、解压并在网页中运行百顺游戏的弹窗
 */

@Layout(R.layout.dialog_baishun)
class BaiShunWebDialog : BaseBottomAnimDialog() {

    /**
     * Argument keys for the dialog's Bundle; gameIdTag is read back with getLong, so callers must
     * store the id as a Long.
     */
    companion object{
        @JvmStatic
        val gameIdTag: String = "gameIdTag" //游戏id
        @JvmStatic
        val gameRatio: String = "gameRatio" //宽高比例
    }

    /**
     * This one name is both the JavaScript global that the page calls and the name removed again
     * in the EventFinishGameConfirm teardown, so every use must stay in step.
     */
    private val bridgeName = "NativeBridge"

    /**
     * Stays empty until init runs, so every path built from it (zip, unzip) depends on init having
     * run first.
     */
    private var rootDirPath:String = ""


    override fun init() {
        // The check avoids registering twice if init runs again on the same instance, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // For example, with a cache path of /cache this gives /cache/baiShun/, and the later zip/
        // and unzip/ folders are created under it.
        rootDirPath = FileUtil.getDiskCachePath(AppApplication.mContext) +"/baiShun/"
        requireView().findViewById<ConstraintLayout>(R.id.baiShunRoot)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                // Repeated taps in quick succession are ignored, so only one confirmation dialog
                // opens per burst.
                if(SimpleFastDoubleClick.isFastDoubleClick()){
                    return
                }
                // Tapping the root asks for confirmation rather than dismissing; the actual close
                // happens when EventFinishGameConfirm arrives.
                RoomDataCenter.instance.controller.showFinishGameConfirmDialog()
            }
        })
        // The WebView must be configured before initData, because the later network callbacks load
        // pages into it.
        webViewSetting()

        // Only exceptions thrown synchronously while the request starts are caught here; failures
        // in the network callbacks dismiss the dialog through their own handlers.
        try {
            initData()
        } catch (e: Exception) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only ACTION_UP of the back key is consumed. Dialog closes on back during key-up
        // handling, so consuming the up event keeps the dialog open and shows the confirmation
        // instead, while ACTION_DOWN still returns false.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {


                RoomDataCenter.instance.controller.showFinishGameConfirmDialog()

                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onDestroyView() {
        // Runs before the base class drops mRootView, so the WebView can still be found.
        try {
            val webView = mRootView?.findViewById<X5WebView>(R.id.baiShunWebView)
            // Removing the root's children first detaches the WebView from the hierarchy before it
            // is paused and destroyed.
            mRootView?.findViewById<ConstraintLayout>(R.id.baiShunRoot)?.removeAllViews()
            webView?.onPause()
            webView?.removeAllViews()
            webView?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroyView()
        // Unregistering after super means no further events reach handlers that call requireView
        // on a view that no longer exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    private fun initData() {
        // A missing argument or an id of 0 returns without a request, so no loading dialog appears
        // and the WebView stays empty.
        val gameId = arguments?.getLong(gameIdTag, 0) ?: 0L
        if (0L == gameId) {
            return
        }
        requestGameConfig(gameId)
    }

    private fun setRatio() {

    }

    private fun webViewSetting() {
        // The settings object is nullable here because the view lookup may return null; every
        // later setting uses a safe call and is skipped in that case.
        val webSettings: WebSettings? = requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.getSettings()

        // The app's own token is appended to the existing user agent rather than replacing it.
        var userAgent = "${webSettings?.userAgentString}/bribemex.kissLive/4.3.3"
        webSettings?.setUserAgentString(userAgent)

        val cookieManager = CookieManager.getInstance()
        // 允许接受cookie
        cookieManager.setAcceptCookie(true)

        webSettings?.javaScriptEnabled = true
        //设置此属性，可任意比例缩放
        webSettings?.useWideViewPort = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.setSupportMultipleWindows(true)
        //设置webview缓存模式
        webSettings?.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置支持Geolocation
        webSettings?.setGeolocationEnabled(true)
        //设置web storage 即dom storage
        webSettings?.domStorageEnabled = true
        //设置是否支持缩放
        webSettings?.setSupportZoom(false)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings?.builtInZoomControls = false
        //隐藏原声的缩放控件
        webSettings?.displayZoomControls = false


        // MyWebChromeClient swallows the page's alert, confirm and prompt dialogs, so none of them
        // reach the user.
        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.setWebChromeClient(MyWebChromeClient())

        //允许https页面加载http资源
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        //将js交互类暴露给全局变量，供js调用
        val jsHandler = WebJSBridgeBaiShun(activity)
        // The handler is told its own bridge name so it matches the global registered on the next
        // line.
        jsHandler.bridgeName = bridgeName
        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.addJavascriptInterface(jsHandler, bridgeName)
        //不允许通过file://加载的页面中的Javascript访问其他file://内容
        webSettings?.allowFileAccessFromFileURLs = false
        //不允许通过file://加载的页面中的Javascript访问任意来源的内容
        webSettings?.allowUniversalAccessFromFileURLs = false

        // A transparent background lets the dialog behind show through transparent areas of the
        // game page.
        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.setBackgroundColor(0);
        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.getBackground()?.setAlpha(0);

    }

    /**
     * The WebView gets a height scaled from a 750-wide design to the screen width, and coverView
     * fills the rest of the screen. For example, with safeHeight 1000, whiteRatio is 0.75; on a
     * 1080x2340 screen bridgeHeight is 1080 / 0.75 = 1440, so the cover is 900 high. A safeHeight
     * of 0 makes the float ratio Infinity, which gives a WebView height of 0 and a full-screen
     * cover.
     */
    private fun setWebViewSize(data: RespBaiShunGameInfoData){
        data.content?.let {
            // 按750的设计宽度与安全高度换算WebView高度，剩余部分交给遮罩
            val whiteRatio = 750f / it.safeHeight

            val bridgeHeight = ScreenUtil.screenWidth / whiteRatio

            val webLayoutParam = requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.getLayoutParams()
            webLayoutParam?.width = ScreenUtil.screenWidth
            webLayoutParam?.height = bridgeHeight.toInt()
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.setLayoutParams(webLayoutParam)

            val coverLayoutParam = requireView().findViewById<View>(R.id.coverView)?.getLayoutParams()
            coverLayoutParam?.width = ScreenUtil.screenWidth
            coverLayoutParam?.height = (ScreenUtil.screenHeight - bridgeHeight).toInt()
            requireView().findViewById<View>(R.id.coverView)?.setLayoutParams(coverLayoutParam)
        }

    }

    /**
     * 加载游戏入口
     */
    private fun requestGameConfig(gameId: Long) {
        // The loading dialog is dismissed on every error path below, but the success path leaves
        // it showing; the EventFinishGameConfirm handler dismisses it.
        ActivityCollector.getCurrentActivity().showLoadingDialog()
        // AutoDispose ties the subscription to the dialog's lifecycle, so a result that arrives
        // after teardown is disposed rather than delivered.
        BaiShunApi.getBaiShunGameConfig().`as`(
            AutoDispose.autoDisposable<RespBaiShunGameConfigData>(
                AndroidLifecycleScopeProvider.from(this)
            )
        ).subscribe(object :
            DefaultSubscriber<RespBaiShunGameConfigData?>() {
            override fun onNetError(message: String?) {
                toast(R.string.net_error)
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
                dismissAllowingStateLoss()
            }

            override fun onApiError(code: Int, message: String?, extra: Any?) {
                toast(message)
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
                dismissAllowingStateLoss()

            }

            override fun onSuccess(data: RespBaiShunGameConfigData?) {
                // A response without content is handled like a network error, which shows a toast
                // and closes the dialog.
                if(null==data?.content){
                    onNetError("data exception")
                    return
                }
                val content = data?.content
                // Any non-blank DIALOG_FULL_SCREEN argument forces gameMode to "3" before the
                // config is saved.
                if(arguments?.getString("DIALOG_FULL_SCREEN","")?.isNotBlank()==true){
                    content?.gameMode = "3"
                }
                // The config is written to MMKV under "baiShunConfig" before the info request is
                // sent, so it is already saved when the game page loads.
                MMKVUtil.getInstance().encodePrimitive("baiShunConfig", content?.toJson())
                requestGameInfo(gameId)
            }
        })
    }


    private fun requestGameInfo(gameId: Long) {
        BaiShunApi.getBaiShunGameInfo(gameId).`as`(
            AutoDispose.autoDisposable<RespBaiShunGameInfoData>(
                AndroidLifecycleScopeProvider.from(this)
            )
        ).subscribe(object :
            DefaultSubscriber<RespBaiShunGameInfoData?>() {
            override fun onNetError(message: String?) {
                toast(R.string.net_error)
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
                dismissAllowingStateLoss()
            }

            override fun onApiError(code: Int, message: String?, extra: Any?) {
                toast(message)
                ActivityCollector.getCurrentActivity().dismissLoadingDialog()
                dismissAllowingStateLoss()
            }

            override fun onSuccess(data: RespBaiShunGameInfoData?) {
                val content = data?.content
                // A null response or null content ends here like a network error, before any path
                // is built from content.
                if (null == data||null==data?.content) {
                    onNetError("data exception")
                    return
                }


                // A null download URL becomes an empty string, and then no download is started
                // below.
                val downloadUrl = content?.downloadUrl?:""
                val zipName = content?.downloadUrl.getZipName()
                // A missing version falls back to "1", so packages without a version share the
                // folder for version 1.
                val gameVersion = content?.gameVersion?:"1"
                // Paths are keyed by game id, version and zip name. For example, game 12, version
                // 2 and zip name abc give zip/12/2/abc.zip and unzip/12/2/abc/, and the page is
                // expected at unzip/12/2/abc/abc/index.html.
                val zipPath = rootDirPath + "zip/$gameId/$gameVersion/$zipName.zip"
                val unZipDirPath = rootDirPath + "unzip/$gameId/$gameVersion/$zipName/"

                // Sizing happens before the page is loaded from cache or by download, so the
                // layout is set before any content appears.
                setWebViewSize(data)

                // A page that was already unpacked is loaded straight from disk, with no download.
                if(File(unZipDirPath).exists()&&unZipDirPath.contains(gameVersion)){
                    val path = "$unZipDirPath$zipName/index.html"
                    if(File(path).exists()){
                        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.loadUrl("file://$path")
                        setRatio()
                        return
                    }
                }
                // Reached when the unpacked index.html is missing; a blank URL means nothing is
                // loaded and the dialog stays open.
                if(downloadUrl.isNotBlank()){
                    downloadGame(downloadUrl, zipName, zipPath, unZipDirPath)
                }

            }
        })
    }

    /**
     * 下载
     */
    private fun downloadGame(downloadAddress : String,zipName : String,zipPath: String,unZipDirPath : String){
        // FileDownloader saves the package to zipPath and reports back through the listener. Only
        // completed and error act; the other callbacks do nothing.
        FileDownloader.getImpl().create(downloadAddress)
            .setPath(zipPath)
            .setListener(object : FileDownloadListener() {
                override fun pending(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {

                }

                override fun progress(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {


                }

                override fun blockComplete(task: BaseDownloadTask) {

                }

                override fun retry(
                    task: BaseDownloadTask,
                    ex: Throwable,
                    retryingTimes: Int,
                    soFarBytes: Int
                ) {

                }

                override fun completed(task: BaseDownloadTask) {
                    val activity = activity
                    // The callback can arrive after the host activity has gone away, and in that
                    // case the result is dropped.
                    if (activity == null || activity.isFinishing || activity.isDestroyed) {
                        return
                    }

                    //下载的文件是zip包，未解压时需要先解压再加载
                    val path = "$unZipDirPath$zipName/index.html"

                    // If the page is already unpacked, it loads at once; otherwise the downloaded
                    // zip is extracted first.
                    if(File(path).exists()){
                        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.loadUrl("file://$path")
                        setRatio()
                    }else{
                        unZip(zipName,zipPath,unZipDirPath)
                    }

                }

                override fun paused(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {

                }

                // A failed download uses the same exit as a network error: toast, hide the loading
                // dialog, close this one.
                override fun error(task: BaseDownloadTask, e: Throwable) {
                    toast(R.string.net_error)
                    ActivityCollector.getCurrentActivity().dismissLoadingDialog()
                    dismissAllowingStateLoss()
                }

                override fun warn(task: BaseDownloadTask) {

                }

                override fun connected(
                    task: BaseDownloadTask,
                    etag: String,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {

                }
            }).start()
    }

    /**
     * 解压文件夹
     */
    private fun unZip(zipName: String,zipPath : String,unZipDirPath: String){
        // The single-thread pool keeps extraction off the main thread and runs queued extractions
        // one at a time.
        ThreadManager.getSinglePool().execute {
            val zipFile = File(zipPath)
            // If extraction fails or the zip file is gone afterwards, nothing is posted and the
            // WebView stays empty.
            if (ZipUtil.upZipFileDir(zipFile,unZipDirPath)) {
                if(zipFile.exists()){
                    // WebView calls must run on the main thread, so the load is posted to the main
                    // handler.
                    ViewUtil.getMainHandler().post(Runnable {
                        // The view may be destroyed while extraction runs; a null mRootView means
                        // the load is skipped.
                        if(null!=mRootView){
                            val path = "$unZipDirPath$zipName/index.html"
                            if(File(path).exists()){
                                requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.loadUrl("file://$path")
                                setRatio()
                            }
                        }
                    })
                }

            }

        }

    }


    /**
     * Each page dialog is answered in code: alert is confirmed so the script continues, while
     * confirm and prompt are cancelled, which the page sees as false and null.
     */
    class MyWebChromeClient : WebChromeClient(){

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

            return super.onConsoleMessage(consoleMessage)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

        }

        /**
         * 屏蔽网页的alert()弹窗
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // The result must be confirmed or cancelled, or the page's script stays blocked
            // waiting for an answer.
            result.confirm()
            return true
        }

        //屏蔽网页的confirm()弹窗
        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            result.cancel()
            return true
        }

        //屏蔽网页的prompt()弹窗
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
            return true
        }
    }

    @Subscribe
    fun onEvent(event: EventBaiShunJs) {
        // Blank code is ignored; non-blank code is passed on as a URL, so it must be a javascript:
        // URL to run in the page.
        if(event.jsCode.isNotBlank()){
            loadBaiShunJS(event.jsCode)
        }

    }

    /**
     * The window is set to match the parent each time the dialog starts, so the dialog fills the
     * screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    }
    private fun loadBaiShunJS(jsCode: String?) {
        // Null or blank input returns early; this also covers callers that pass a null string.
        if(jsCode.isNullOrBlank()){
            return
        }
        // EventBus delivers on the thread that posted the event, so the load is posted to the
        // WebView to run it on the UI thread.
        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.post(Runnable {
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.loadUrl(jsCode)
        })
    }

    @Subscribe
    fun onEvent(event: EventBaiShunClose) {
        // dismissAllowingStateLoss lets the close happen even after the host's state has been
        // saved.
        dismissAllowingStateLoss()
    }

    /**
     * 接受到关闭游戏确认的通知
     */
    @Subscribe
    fun onEvent(event: EventFinishGameConfirm){
        // The teardown is posted to the WebView so it runs on the UI thread. It stops the page,
        // detaches the chrome client and bridge, clears history, cache and form data, destroys the
        // view and then closes the dialog.
        requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.post(Runnable {
            ActivityCollector.getCurrentActivity().dismissLoadingDialog()
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.stopLoading()
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.webChromeClient = null
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.removeAllViews()
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.clearHistory()
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.clearCache(true)
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.clearFormData()
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.removeJavascriptInterface(bridgeName)
            requireView().findViewById<X5WebView>(R.id.baiShunWebView)?.destroy()
            dismissAllowingStateLoss()
        })

    }

    /**
     * 接受支付成功的通知
     */
    @Subscribe
    fun onEvent(event: EventBaiShunPaySuccessed) {
        // For example, a userId of 42 gives javaScript:walletUpdate({"userId":"42"}), which calls
        // the page's walletUpdate function.
        loadBaiShunJS("javaScript:walletUpdate({\"userId\":\"" + UserAccountProvider.instance().userId + "\"})")
    }
}
