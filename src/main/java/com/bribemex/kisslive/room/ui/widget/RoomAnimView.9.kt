package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRedEnvelopeWarFinish
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.WinningUserInfo
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.ui.view.RoomRocketEmptyResultView
import com.bribemex.kisslive.ui.view.RoomRocketResultView
import com.bribemex.kisslive.ui.view.RoomThemeUserIntoView
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopeRainResultDialog
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopeRainResultEmptyDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.log
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.bumptech.glide.Glide

/**
 * Room overlay that plays each animation kind in its own container. Each isShowing flag gates one
 * channel, so a receive callback starts playback only when that channel is idle.
 */
class RoomAnimView(context: Context?, attrs: AttributeSet?, defStyle: Int) : RelativeLayout(context, attrs, defStyle), RoomTopAnimListener, RoomMuteListener,RoomCountDownController.RoomCountDownListener {

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private var rocketCountDownNum = 0
    private var rocketCountDownView: AppCompatImageView? = null

    // 是否开始播放礼物动画的视频
    internal var isShowingGift: Boolean = false
    // 是否正在播放魔术礼物动画
    internal var isShowingMagicGift: Boolean = false
    // 是否显示svip进入特效的动画
    internal var isShowingSVipInAnim: Boolean = false
    // 是否显示贵族进入特效的动画
    private var isShowingNobilityInAnim: Boolean = false
    // 是否正在播放用户进场动画
    internal var isShowingUserInAnim: Boolean = false
    // 是否正在播放飘屏动画
    internal var isShowingStreamer: Boolean = false
    // 是否正在播放火箭动画
    internal var isShowingRocketAnim: Boolean = false
    // 是否正在播放红包雨动画
    private var isShowingRedEnvelopeRain: Boolean = false
    private var giftAnimView: BaseAnimationView? = null
    private var isShowRain = false
    private var isRelease = false
    private var normalGiftAnim: Animator? = null
    private var redEnvelopeRainView: RedEnvelopeRainLayout? = null
    private var safetyJob: Job? = null

    /**
     * Starts as an empty array, not null.
     */
    override var audioPlayer: Array<Any?> = arrayOfNulls(0)

    init {
        initView()
    }

    override fun countUpdate() {
        if (rocketCountDownNum > 0) {
            if (rocketCountDownView == null) {
                val view = AppCompatImageView(context)
                // Fixed 168x184 dp, centred in the countdown container.
                val params = FrameLayout.LayoutParams(getDpInt(168), getDpInt(184))
                params.gravity = Gravity.CENTER
                view.layoutParams = params
                view.setImageResource(getNumResource())
                rocketCountDownView = view
                // Clears the container first so the countdown view is its only child; the else
                // branch relies on an empty container meaning the view was removed.
                findViewById<FrameLayout>(R.id.rocketCountDownLay)?.removeAllViews()
                findViewById<FrameLayout>(R.id.rocketCountDownLay)?.addView(rocketCountDownView)
            } else {
                // 倒计时视图已存在但已被移出父容器时重新加入
                if (findViewById<FrameLayout>(R.id.rocketCountDownLay)?.childCount == 0) {
                    findViewById<FrameLayout>(R.id.rocketCountDownLay)?.addView(rocketCountDownView)
                }
                rocketCountDownView?.setImageResource(getNumResource())
            }
            // Decremented after the image is shown, so a count of N shows N images; the next tick
            // at 0 releases the rocket.
            rocketCountDownNum--
        } else {
            releaseRocket("countUpdate : rocketCountDownNum is 0", false)
        }
    }

    override fun onStreamerReceive() {
        if (!isShowingStreamer) {
            takeStreamer("onStreamerReceive (收到1个新的飘屏动画)")
        }
    }

    override fun onStreamerGiftReceive(chatRoomMessage: RoomMsg) {
        DebugLog.e("MPSPGCMRVUYLWA", "_")
        DebugLog.e("MPSPGCMRVUYLWA", "插入一个【普通礼物】横幅 -->")
        val streamerView = findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)
        // put is deferred to the view's message queue, and the view is looked up again when it
        // runs.
        streamerView?.post {
            findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)?.put(chatRoomMessage.attachment as GiftAttachment)
        }
    }

    // 用户进入特效相关操作
    @Synchronized
    override fun onRoomUserInAnim() {
        DebugLog.e("KXDDPAXOLOMZ", "_")
        DebugLog.e("KXDDPAXOLOMZ", "onRoomUserInAnim --> 需要显示坐骑动画 ： isShowingUserInAnim = " + isShowingUserInAnim)
        if (!isShowingUserInAnim) {
            takeUserInAnimMsg()
        }
    }

    @Synchronized
    override fun onRoomUserInTheme() {
        val roomThemeUserView = findViewById<RoomThemeUserIntoView>(R.id.themeUserIntoView)
        // When the view cannot take a message, the queue is not touched and the message stays
        // queued.
        if (roomThemeUserView == null || !roomThemeUserView.canInsert) {
            return
        }
        // The message is taken only after canInsert is true, so a null result means the queue was
        // empty.
        val msg = RoomDataQueueCenter.getInstance().takeUserInThemeMsg()
        if (msg != null) {
            val themeUserView = findViewById<RoomThemeUserIntoView>(R.id.themeUserIntoView)
            themeUserView?.setData(msg)
        }
    }

    // 用户进入特效相关操作
    @Synchronized
    override fun onSVipInAnim() {
        if (!isShowingSVipInAnim) {
            takeSVipInAnimMsg()
        }
    }

    // 用户进入特效相关操作
    @Synchronized
    override fun onNobilityInAnim() {
        if (!isShowingNobilityInAnim) {
            takeNobilityInAnimMsg()
        }
    }

    /**
     * Only the job and the EventBus subscription are dropped here. The observer registrations are
     * removed in release().
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        safetyJob?.cancel()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun release() {
        // The isRegistered check lets release run after onDetachedFromWindow has already
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        releaseView()
        // Passing false removes this view from the top-animation observers.
        RoomDataObserver.getInstance().registerTopAnimObserver(this, false)
        RoomDataObserver.getInstance().registerRoomMuteObserver(this, false)
        RoomCountDownController.getInstance().unregisterObserver(this)
    }

    /**
     * 插入一条连击礼物横幅
     */
    override fun onComboGiftStreamerReceive(chatRoomMessage: RoomMsg) {
        DebugLog.e("MPSPGCMRVUYLWA","_")
        DebugLog.e("MPSPGCMRVUYLWA", "插入一个【连击礼物】横幅 -->")
        val comboView = findViewById<RoomComboGiftStreamerLayout>(R.id.comboGiftLay)
        if (comboView != null) {
            // The attachment must be a GiftAttachment, otherwise the cast throws.
            val giftAttachment = chatRoomMessage.attachment as GiftAttachment
            comboView.put(giftAttachment)
        }
    }

    override fun onGiftReceive() {
        log("animView onGiftReceive $isShowingGift $isRelease")
        // The flag is set before taking the message, so repeated notifications during playback do
        // not start a second animation. After release no new animation starts.
        if (!isShowingGift&&!isRelease) {
            isShowingGift =true
            takeGiftMsg()
        }
    }

    override fun onMagicGiftReceive() {
        if (!isShowingMagicGift&&!isRelease) {
            isShowingMagicGift = true
            takeMagicGiftMsg()
        }
    }

    override fun onRedEnvelopeRainReceive() {
        if (!isShowingRedEnvelopeRain&&!isRelease) {
            isShowingRedEnvelopeRain = true
            takeRedEnvelopeRain()
        }
    }

    /**
     * 红包雨结束：移除当前红包雨，继续播放下一场或展示结果
     */
    @Subscribe
    fun onEvent(event: EventRedEnvelopeWarFinish) {
        // The view is removed only for a matching activityId, but the busy flag is cleared either
        // way, so any finish event frees the channel and pulls the next queued rain.
        if (redEnvelopeRainView?.activityId == event.activityId) {
            findViewById<FrameLayout>(R.id.layout_burst_anim_container)?.removeView(redEnvelopeRainView)
            redEnvelopeRainView?.end()
            redEnvelopeRainView?.gone()
            redEnvelopeRainView = null
        }
        isShowingRedEnvelopeRain = false
        if (!RoomDataQueueCenter.getInstance().redEnvelopeRainQueue.isEmpty()) {
            takeRedEnvelopeRain()
        } else {
            // The result dialog appears only after the last queued rain and only if the user
            // clicked a rain.
            if (RoomDataCenter.getInstance().isClickedRedEnvelopeRain) {
                // With no live activity the result dialog is skipped.
                val activity = RoomDataCenter.getInstance().controller.mContext?.get() ?: return
                if (!RoomDataCenter.getInstance().redEnvelopeRainResult.isEmpty()) {
                    //打开结果dialog
                    RedEnvelopeRainResultDialog().show(activity.supportFragmentManager, "RedEnvelopeRainResultDialog", activity)
                } else {
                    RedEnvelopeRainResultEmptyDialog().show(activity.supportFragmentManager, "RedEnvelopeRainResultEmptyDialog", activity)
                }
            }
        }
    }

    override fun onRocketAnimReceive() {
        DebugLog.e("SPDMKFUOIHCU","_")
        DebugLog.e("SPDMKFUOIHCU","onRocketAnimReceive --> isShowingRocketAnim = "+ this.isShowingRocketAnim+" , isRelease = "+isRelease)
        if (!isShowingRocketAnim&&!isRelease) {
            this.isShowingRocketAnim = true
            takeRocketAnim("onRocketAnimReceive (收到新的火箭动画)")
        }
    }

    override fun showRocketResult(info: WinningUserInfo?) {
        // The prize view is shown only when the winner is the current user and has a non-blank
        // prize image. A null info also takes the empty-result branch.
        if (info != null && UserAccountProvider.instance().userId == info.userId && !info.prizeImage.isNullOrBlank()) { //  如果是自己并且是奖
            val rocketAnimResultLay = findViewById<FrameLayout>(R.id.rocketAnimResultLay)
            if (rocketAnimResultLay != null) {
                val view = RoomRocketResultView(context)
                view.setResultData(info)
                view.setData()
                rocketAnimResultLay.addView(view)
            }
        } else {
            //发送空奖 提示就完事了
            val rocketAnimResultLayTemp: FrameLayout? = findViewById<FrameLayout>(R.id.rocketAnimResultLay)
            if (rocketAnimResultLayTemp != null) {
                rocketAnimResultLayTemp.addView(RoomRocketEmptyResultView(context))
            }
        }

    }

    @Synchronized
    override fun showBurstGiftAnimView(attachment: BurstGiftAnimAttachment?) {

        if (attachment == null) {
            return
        }

        if (AppUtil.checkActivityDestroy(context)) {
            return
        }
        // Burst animations are capped at 300 children in the container. When it is full this
        // attachment is not loaded; the other burst queue job is cancelled and restarted with a
        // delay instead.
        if ((findViewById<FrameLayout>(R.id.layout_burst_anim_container)?.childCount ?: 0) < 300) {
            try {
                // A null animationUrl is passed on as an empty string.
                Glide.with(context).asBitmap()
                        .load(StringUtil.getImageUrl(attachment.animationUrl ?: "", ""))
                        .timeout(60000)
                        .into(BurstGiftAnimTarget(attachment, this))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            RoomDataQueueCenter.getInstance().jobBurstGiftOtherQueue?.cancel()
            RoomDataQueueCenter.getInstance().jobBurstGiftOtherQueue = null
            RoomDataQueueCenter.getInstance().startBurstOtherQueueJobDelay()
        }
    }

    override fun showBurstGoldReachesTheStandardView() {
        if (AppUtil.checkActivityDestroy(context)) {
            return
        }
        takeBurstGoldReachesTheStandardView()
    }

    override fun showGiftRainAnimView() {
        // Only one gift rain runs at a time.
        if (isShowRain) {
            return
        }
        takeGiftRainAnim("take gift rain")
    }

    override fun removeAllViewss() {
        // Only isShowingGift is reset. The other channel flags keep their values.
        isShowingGift =false
        findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)?.removeAllViews()
        findViewById<RoomComboGiftStreamerLayout>(R.id.comboGiftLay)?.removeAllViews()

        findViewById<LinearLayout>(R.id.nobilityStreamLay)?.removeAllViews()
        findViewById<LinearLayout>(R.id.sVipInAnimLay)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_anim_attire_mount)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_anim_container)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_magic_anim_container)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_burst_anim_container)?.removeAllViews()
        findViewById<FrameLayout>(R.id.giftRouteLayout)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
        findViewById<RoomThemeUserIntoView>(R.id.themeUserIntoView)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_burst_golds_reaches_the_standard_container)?.removeAllViews()
        findViewById<FrameLayout>(R.id.layout_burst_golds_reaches_the_standard_container)?.removeAllViews()
        giftAnimView?.release()
        normalGiftAnim?.cancel()
    }

}
