/*
 * Shows a centred preview of a room background from the "url" argument: an image is loaded
 * straight into an ImageView, while a zip or mp4 plays as an animation view inside a frame once
 * the file is on the device. The view must exist before init runs, so onViewCreated calls init. If
 * the file is not yet local, init or showVideo queues it with AnimationDownloader. The EventBus
 * completion event then calls showVideo again. EventBus registration in init and removal in
 * onDestroyView keep that callback tied to the lifetime of the view, and the url field is the
 * state that both paths compare against.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVideo
import com.bribemex.kisslive.util.isZip
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.dialog_room_background_preview)
open class RoomBgPreviewDialog : BaseDialogFragment(){
    /**
     * Holds the inflated root from onCreateView and is cleared in onDestroyView so the dialog does
     * not keep the view after it is gone.
     */
    protected var mRootView: View? = null

    /**
     * Keeps the animation view that was last placed in the video frame, or null until a local file
     * has been shown.
     */
    private var backgroundAnimView: BaseAnimationView? = null

    /**
     * Filled from arguments in init and later used by onEvent to decide whether a finished
     * download is the one this dialog is previewing.
     */
    var url = ""

    /**
     * 通过类上的 @Layout 注解拿到 layout 布局 ID
     */
    private val annotation: Int
        get() {
            // 获得该类的注解实例
            val layout = javaClass.getAnnotation(
                Layout::class.java ) ?: return R.layout.dialog_room_background_preview
            // A missing annotation or a value of -1 both fall back to the default preview layout,
            // so a subclass only needs the annotation to swap layouts.
            return if (layout.value != -1) layout.value else R.layout.dialog_room_background_preview
        }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun showVideo() {
        DebugLog.e("WADGAOZIVGRC" , "_")
        DebugLog.e("WADGAOZIVGRC" , "showVideo --> ")
        // All view work runs on the main dispatcher inside the room controller's lifecycle scope,
        // so if that context is already gone nothing is shown.
        RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let { scope ->
            CoroutinesUtil.launchMain(scope) {
                requireView().findViewById<ImageView>(R.id.iv)?.gone()

                requireView().findViewById<FrameLayout>(R.id.video)?.let { container ->
                    container.removeAllViews()
                    container.visible()

                    // The download is checked again here because showVideo is also reached
                    // directly for mp4 URLs, which init does not check first.
                    if (!AnimationDownloader.checkDownloadMerge( getAnimName( url ) ) ) {
                        //本地资源不存在，先去下载
                        DebugLog.e("WADGAOZIVGRC" , "showVideo --> 要播放的【MP4】资源本地不存在，先去下载 -->")
                        AnimationDownloader.getInstance().addToDownloadList(getAnimName(url  ), url   )
                    }else{
                        DebugLog.e("WADGAOZIVGRC" , "showVideo --> 要播放的【MP4】已经在，直接播放 -->")
                        // Detaching the view from any earlier parent is needed before addView,
                        // which throws IllegalStateException for a view that still has a parent.
                        backgroundAnimView = SVGADispatcher.getInstance().loadBackGroundAnimView(RoomDataCenter.getInstance().controller.mContext?.get()  , getAnimName(url) )
                        backgroundAnimView?.animView?.let {
                            it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT  ,FrameLayout.LayoutParams.MATCH_PARENT )
                            (it.parent as ViewGroup?)?.removeView(it)
                            container.addView(it)
                        }
                    }
                }
            }
        }

    }

    @SuppressLint("UseRequireInsteadOfGet")
    fun init() {
        DebugLog.e("WADGAOZIVGRC" , "_")
        DebugLog.e("WADGAOZIVGRC" , "RoomBgPreviewDialog : init --> ")
        try {
            // The check stops a second init on the same instance from registering twice, since
            // EventBus rejects a duplicate subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }

            requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
                dismissAllowingStateLoss()
            }

            requireView().findViewById<FrameLayout>(R.id.content)?.let {
                val lp = it.layoutParams
                // The content frame takes three quarters of the screen width, for example 810 px
                // on a 1080 px wide screen.
                lp.width = (ScreenUtil.screenWidth * 0.75).toInt()
                it.layoutParams = lp
            }

            // If the argument is missing, url stays empty and so falls through to the image
            // branch, unless the isZip or isVideo helpers treat an empty string differently.
            url = arguments?.getString("url") ?: ""
            DebugLog.e("WADGAOZIVGRC" , "url = ${url}")

            context?.let {
                if (url.isZip()){
                    DebugLog.e("WADGAOZIVGRC" , "这是一个【ZIP】！！！")
                    if (!AnimationDownloader.checkDownloadMerge( getAnimName( url ) ) ){
                        //本地资源不存在，先去下载
                        DebugLog.e("WADGAOZIVGRC" , "【ZIP】资源本地不存在，先去下载 -->")
                        AnimationDownloader.getInstance().addToDownloadList(getAnimName(url  ), url   )
                    }else{
                        //已经下载到本地，直接播
                        DebugLog.e("WADGAOZIVGRC" , "【ZIP】资源已经下载到本地，直播播放MP4 -->")
                        showVideo()
                    }
                }else if (url.isVideo()){
                    DebugLog.e("WADGAOZIVGRC" , "这是一个 【MP4】！！！")
                    showVideo()
                }else{

                    DebugLog.e("WADGAOZIVGRC" , "这是一个 【图片】！！！")

                    requireView().findViewById<ImageView>(R.id.iv)?.let { iv ->
                        iv.visible()
                        load(iv, StringUtil.getImageUrl(url , "")  )
                    }

                    requireView().findViewById<FrameLayout>(R.id.video)?.gone()

                }
            }
        }catch (e : Exception){
            // Any failure while setting up closes the dialog instead of leaving it half built.
            dismissAllowingStateLoss()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val params = window?.attributes
            params?.gravity = Gravity.CENTER
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setAttributes(params)
        }

        // Passing container as the root means the inflater attaches the layout to it whenever
        // container is not null.
        mRootView = inflater.inflate(annotation, container)

        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the subscriber here matters because onEvent leads to showVideo, which calls
        // requireView and would throw once the view is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        mRootView = null
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        DebugLog.e("WADGAOZIVGRC" , "_")
        DebugLog.e("WADGAOZIVGRC" , "_")
        DebugLog.e("WADGAOZIVGRC" , "EventDownloadAnimationSuccess --> ")
        DebugLog.e("WADGAOZIVGRC" , "animationName = ${event.getAnimationName()} , animationUrl = ${event.animationUrl}")

        // Only a download whose derived animation name matches the current url starts playback, so
        // completions for other animations are ignored.
        if (event.animationUrl !=null && !event.animationUrl.isNullOrBlank() && !url.isNullOrBlank() && getAnimName(event.animationUrl).equals(getAnimName( url ) ) ){
            DebugLog.e("WADGAOZIVGRC" , "当前预览的动画资源已经下载完成，开始播放 -->")
            showVideo()

        }

    }

    override fun onStart() {
        super.onStart()

        // Window setup is skipped for a destroyed activity, and the dialog is closed right away.
        if (AppUtil.checkActivityDestroy(context)) {
            dismissAllowingStateLoss()
            return
        }

        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }
}
