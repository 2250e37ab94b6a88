package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.AudioPlayer
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.ui.view.BurstGoldReachesTheStandardView
import com.bribemex.kisslive.ui.view.RoomStreamerView
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.opensource.svgaplayer.SVGAImageView
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Hosts the room's animation channels: streamer, gift, magic gift, gift rain, nobility entry, red
 * envelope rain and the gold-reached banner. Each channel has its own busy flag, so a new item
 * starts only when that channel is idle.
 */
class RoomAnimView(context: Context) : RelativeLayout(context), RoomTopAnimListener, RoomMuteListener, RoomCountDownController.RoomCountDownListener {
    private var streamer: RoomStreamerView? = null

    internal var isShowingStreamer = false

    internal var isShowingGift = false

    internal var isShowingMagicGift = false

    internal var isShowRain = false

    private var isShowingNobilityInAnim = false

    private var isShowingRedEnvelopeRain = false

    /**
     * Streamer timeout. It forces the next streamer if onEnd is not called.
     */
    private var safetyJob: Job? = null

    private var playingStreamerAttachment: RoomStreamerAttachment? = null

    //标识是否显示达标金币动画，防止同时执行UI代码
    internal var isShowBurstGoldReachesTheStandardView = false

    private var redEnvelopeRainView: RedEnvelopeRainLayout? = null
    private var magicGiftAnimView: SVGAImageView? = null
    private var giftAnimView: BaseAnimationView? = null

    private var isRelease: Boolean = false

    //播放音效的播放器
    private var audioPlayer: Array<Any?> = arrayOf()

    /**显示飘屏的方法**/
    @Synchronized
    private fun showStreamer(from: String, streamer: RoomStreamerAttachment) {
        DebugLog.e("LGMUZJFJCFUV", "_")
        DebugLog.e("LGMUZJFJCFUV", "showStreamer --> from = $from ")
        try {
            playingStreamerAttachment = streamer
            var svgaBgNew: String
            var svgaBgNewUrl: String
            when {
                // These two attachment types always use the new background fields, even when those
                // are null or blank.
                streamer is ChatSVipLevelChangeStreamerAttachment -> {
                    svgaBgNew = streamer.svgaBgNew ?: ""
                    svgaBgNewUrl = streamer.svgaBgNewUrl ?: ""
                }
                streamer is ChatRedEnvelopeRainStreamerAttachment -> {
                    svgaBgNew = streamer.svgaBgNew ?: ""
                    svgaBgNewUrl = streamer.svgaBgNewUrl ?: ""
                }
                // A blank svgaBgNew falls back to svgaBg, which has no URL. An empty URL is then
                // passed to the downloader.
                streamer.svgaBgNew != null && !streamer.svgaBgNew.isNullOrBlank() -> {
                    svgaBgNew = streamer.svgaBgNew ?: ""
                    svgaBgNewUrl = streamer.svgaBgNewUrl ?: ""
                }
                else -> {
                    svgaBgNew = streamer.svgaBg ?: ""
                    svgaBgNewUrl = ""
                }
            }
            // A missing resource only queues the download. This attachment is dropped, not
            // retried, and the queue moves on.
            if (!AnimationDownloader.checkDownload(svgaBgNew)) {
                DebugLog.e("LGMUZJFJCFUV", "目标【飘屏动画资源】未下载到本地，先去下载 -->")
                AnimationDownloader.getInstance().addToDownloadList(svgaBgNew, svgaBgNewUrl)
                //如果动画资源没有下载好，那么这个飘屏动画本次就跳过不播放
                checkStreamerAnimation()
                return
            }
            DebugLog.e("LGMUZJFJCFUV", "目标【飘屏动画资源】已经下载到本地 -->")
            findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
            if (VCRTurnOffSoundAnimManage.getPlayFloatingScreenAnimationSwitch()) {
                DebugLog.e("LGMUZJFJCFUV", "用户同意播放飘屏动画，开始播放飘屏动画 -->")
                if (this.streamer == null) {
                    this.streamer = RoomStreamerView(getContext())
                }
                this.streamer?.show(streamer, SoftReference(object : RoomStreamerView.EndListener {
                    override fun onEnd() {
                        /**飘屏动画播放完成后，取消安全锁**/
                        safetyJob?.cancel()
                        findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
                        isShowingStreamer = false
                        takeStreamer("飘屏动画播放完成")
                    }
                }))
                // addView throws if the view still has a parent. Detaching the reused streamer
                // view from this container first lets it be added again on every play.
                findViewById<FrameLayout>(R.id.layout_streamer)?.removeView(this.streamer)
                findViewById<FrameLayout>(R.id.layout_streamer)?.addView(this.streamer)
                // Arm the timeout only after the view is attached. onEnd cancels it, so a normal
                // finish takes the next streamer only once.
                startSafetyJob()
            } else {
                // With the switch off the item is still resolved and its resource downloaded, but
                // nothing is shown, and the queue keeps draining.
                DebugLog.e("LGMUZJFJCFUV", "用户不同意播放飘屏动画，开始检索下一个飘屏动画（只是为了下载动画资源） -->")
                isShowingStreamer = false
                takeStreamer("飘屏动画资源已就位，但用户不同意播放飘屏动画。")
            }
        } catch (e: Exception) {
            DebugLog.e("LGMUZJFJCFUV", "showStreamer : catch_Exception --> e = ${e.message}")
            /**出现异常，取消安全锁**/
            safetyJob?.cancel()
            isShowingStreamer = false
            findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
            takeStreamer("showStreamer方法抛出了异常")
        }
    }

    /**
     * Replaces any earlier timeout. Without a lifecycle scope no timeout is set, and only onEnd
     * can advance the queue.
     */
    private fun startSafetyJob() {
        safetyJob?.cancel()
        val scope = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope
        safetyJob = if (scope != null) {
            CoroutinesUtil.launchIO(scope) {
                //安全锁计时10s
                delay(10 * 1000)
                //防止飘屏动画没有正常播放完成。导致其它飘屏动画一直不播放
                withContext(Dispatchers.Main) {
                    DebugLog.e("LGMUZJFJCFUV", "_")
                    DebugLog.e("LGMUZJFJCFUV", "prepareStreamer : safetyJob --> 启动安全download任务")
                    // Whether or not the flag was still set, the next streamer is taken after
                    // 10,000 ms.
                    if (isShowingStreamer) {
                        DebugLog.e("LGMUZJFJCFUV", "prepareStreamer : safetyJob --> ${Thread.currentThread().name} 飘屏动画没有正常播放完成，强制让下一个开始")
                        isShowingStreamer = false
                    } else {
                        DebugLog.e("LGMUZJFJCFUV", "prepareStreamer : safetyJob --> ${Thread.currentThread().name} 飘屏动画播放完成，本次安全download任务被取消掉")
                    }
                    DebugLog.e("LGMUZJFJCFUV", "_")
                    takeStreamer("onEnd 播放结束时，参数不等于null，正常执行下一个飘屏动画")
                }
            }
        } else {
            null
        }
    }

    /**停止播放音效**/
    internal fun stopAudioPlayer() {
        try {
            // Slot 0 holds either an AudioPlayer or a RoomAgoraController. An empty array is a
            // no-op, and the slot is cleared after stopping.
            if (audioPlayer.isNotEmpty()) {
                when (audioPlayer[0]) {
                    is AudioPlayer -> {
                        if ((audioPlayer[0] as AudioPlayer).isPlaying()) {
                            (audioPlayer[0] as AudioPlayer).stop()
                        }
                    }
                    is RoomAgoraController -> {
                        (audioPlayer[0] as RoomAgoraController).stopSound()
                    }
                }
                audioPlayer[0] = null
            }
        } catch (e: Exception) {
            log(e.message)
        }
    }

    @Synchronized
    internal fun takeBurstGoldReachesTheStandardView() {
        // Only one banner at a time. A call made while one is showing returns, and the running
        // chain picks up queued items.
        if (isShowBurstGoldReachesTheStandardView) {
            return
        }
        if (AppUtil.checkActivityDestroy(context)) {
            isShowBurstGoldReachesTheStandardView = false
            return
        }
        val parent = findViewById<FrameLayout>(R.id.layout_burst_golds_reaches_the_standard_container)
        if (parent != null) {
            //获取真正需要显示的Entity
            val theStandardViewEntity = RoomDataQueueCenter.getInstance().takeBurstGoldsGainView()
            // The queue is empty, so clear leftovers and mark the channel idle. The next enqueue
            // can then start it again.
            if (theStandardViewEntity == null) {
                parent.removeAllViews()
                isShowBurstGoldReachesTheStandardView = false
            } else {
                isShowBurstGoldReachesTheStandardView = true
                //用新的Entity创建一个，达标飘屏对象
                val goldView = BurstGoldReachesTheStandardView(parent.context)
                goldView.setData(theStandardViewEntity.nickname
                        ?: "", theStandardViewEntity.goldsGain ?: "")
                parent.addView(goldView)
                val scope = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope
                if (scope != null) {
                    CoroutinesUtil.launchIO(scope) {
                        // Each banner stays 5000 ms. It is then removed and the method calls
                        // itself, chaining until the queue is empty.
                        delay(5000)
                        //展示结束后移除，并取下一个
                        withContext(Dispatchers.Main) {
                            parent.removeView(goldView)
                            this@RoomAnimView.isShowBurstGoldReachesTheStandardView = false
                            this@RoomAnimView.takeBurstGoldReachesTheStandardView()
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取礼物动画数据
     */
    internal fun takeGiftMsg() {
        //UI未准备好，或者Activity处于销毁中 -> 抛弃这次动画
        if (findViewById<FrameLayout>(R.id.layout_anim_container) == null || context == null || isRelease) {
            isShowingGift = false
            return
        }
        //房间是禁止显示礼物动画的(游戏)
        if (!RoomDataCenter.getInstance().getNoSudGameShowAnim()) {
            isShowingGift = false
            return
        }
        val msg = RoomDataQueueCenter.getInstance().takeGiftMsg()
        // With an empty queue, the gift view is released and dropped. The next gift builds a fresh
        // one.
        if (msg == null) {
            giftAnimView?.release()
            giftAnimView = null
            findViewById<FrameLayout>(R.id.layout_anim_container).removeAllViews()
            isShowingGift = false
        } else {
            playGiftAnim(msg)
        }
    }

    /**
     * 获取下一个礼物大爆炸动画并播放
     */
    internal fun takeGiftRainAnim(from: String) {
        DebugLog.e("SPDMKFUOIHCU", "takeGiftRainAnim (开始获取下一个可以播放的【礼物大爆炸动画】) --> from = $from , isParticleSystemIsNull = particleSystem")
        val giftRainAnim = RoomDataQueueCenter.getInstance().takeGiftRainAnim()
        if (giftRainAnim == null) {
            DebugLog.e("SPDMKFUOIHCU", "礼物大爆炸动画队列已空 ！！！")
            DebugLog.e("SPDMKFUOIHCU", "_")
            DebugLog.e("SPDMKFUOIHCU", "_")
            isShowRain = false
        } else {
            DebugLog.e("SPDMKFUOIHCU", "获取到数据，开始播放礼物大爆炸动画")
            isShowRain = true
            playGiftRainAnim(giftRainAnim)
        }
    }

    /**获取魔法礼物动画数据*/
    internal fun takeMagicGiftMsg() {
        //UI未准备好，或者Activity处于销毁中 -> 抛弃这次动画
        if (findViewById<FrameLayout>(R.id.layout_magic_anim_container) == null || context == null || isRelease) {
            isShowingMagicGift = false
            return
        }
        //房间是禁止显示礼物动画的
        if (!RoomDataCenter.getInstance().getNoSudGameShowAnim()) {
            isShowingMagicGift = false
            return
        }
        val msg = RoomDataQueueCenter.getInstance().takeMagicGift()
        if (msg == null) {
            // Clear the bitmap before dropping the view, so the SVGA frame is not kept by the
            // removed view.
            magicGiftAnimView?.setImageBitmap(null)
            magicGiftAnimView = null
            findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
            isShowingMagicGift = false
        } else {
            playMagicGiftAnim(msg)
        }
    }

    /**处理贵族入场动画*/
    @Synchronized
    private fun takeNobilityInAnimMsg() {
        // Synchronized with the flag check, so only one nobility entry plays at a time.
        if (isShowingNobilityInAnim) {
            return
        }
        if (findViewById<LinearLayout>(R.id.nobilityStreamLay) == null || context == null) {
            isShowingNobilityInAnim = false
            return
        }
        val nobilityRoomMsg = RoomDataQueueCenter.getInstance().takeNobilityInAnimMsg()
        if (nobilityRoomMsg == null) {
            findViewById<LinearLayout>(R.id.nobilityStreamLay).removeAllViews()
            isShowingNobilityInAnim = false
        } else {
            isShowingNobilityInAnim = true
            playNobilityInAnim(nobilityRoomMsg)
        }
    }

    /**
     * 处理红包雨动画
     */
    private fun takeRedEnvelopeRain() {
        //UI未准备好，或者Activity处于销毁中 -> 抛弃这次动画
        if (findViewById<FrameLayout>(R.id.layout_burst_anim_container) == null || context == null || isRelease) {
            isShowingRedEnvelopeRain = false
            return
        }
        //房间是禁止显示礼物动画的
        if (!RoomDataCenter.getInstance().getNoSudGameShowAnim()) {
            isShowingRedEnvelopeRain = false
            return
        }
        val chatRedEnvelopeRainAttachment = RoomDataQueueCenter.getInstance().takeRedEnvelopeRain()
        // The rain view is only dropped here. It is removed from the container together with any
        // other children.
        if (chatRedEnvelopeRainAttachment == null) {
            redEnvelopeRainView = null
            findViewById<FrameLayout>(R.id.layout_burst_anim_container).removeAllViews()
            isShowingRedEnvelopeRain = false
        } else {
            playRedEnvelopeRain(chatRedEnvelopeRainAttachment)
        }
    }
}
