/*
 * Runs the room's animation channels as one RelativeLayout overlay: gifts, lucky and combo gifts,
 * magic gifts, mounts, SVIP and nobility entries, streamers, rockets, red envelope rain, gift
 * rain, burst gifts and the gold banner, each in its own container from layout_room_anim. Most
 * channels take one item at a time from RoomDataQueueCenter through a take method, keep an
 * isShowing flag set while it plays, and on finish, skip or failure clear the flag and take again,
 * so the queue drains in order. When an animation file is missing, the item is queued with
 * AnimationDownloader and a delayed check job is armed; the EventDownloadAnimationSuccess handler
 * compares the finished name with the item each channel remembered and replays it. initView, run
 * from init, registers with EventBus, RoomDataObserver and RoomCountDownController, and release()
 * undoes these and resets state. Seat positions and sizes come from RoomDataCenter for the routes
 * that fly gifts between the screen centre and the seats.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.model.MagicGiftEntity
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.BarrageData
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.ui.view.NobilityStreamerView
import com.bribemex.kisslive.ui.view.RoomStreamerView
import com.bribemex.kisslive.ui.view.SVipInAnimView
import com.bribemex.kisslive.ui.widget.ChatRoomLuckyGiftLayout
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.log
import com.opensource.svgaplayer.SVGAImageView
import com.orient.tea.barragephoto.adapter.BarrageAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.checkGroupId
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.dpInt
import com.orient.tea.barragephoto.ui.BarrageView
import org.greenrobot.eventbus.EventBus
import android.animation.AnimatorSet
import android.graphics.Rect
import android.view.animation.LinearInterpolator
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.nim.chatroom.util.GiftType
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.util.PushLinkConstant
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import android.media.AudioManager
import cn.dranovel.other.utils.OtherTools
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.AudioPlayer
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment
import com.bribemex.kisslive.room.vehicle_enter_room_anim_frequency_control.VCRVehicleEnterRoomAnimFrequencyControlManage
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getAnimName
import java.io.File
import android.widget.LinearLayout
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.getCpHeadMap
import java.lang.ref.SoftReference
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.ui.view.BurstGoldReachesTheStandardView
import android.graphics.Path
import android.view.animation.AccelerateDecelerateInterpolator
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.clear
import android.view.Gravity
import com.bribemex.kisslive.eventbus.EventRedEnvelopeWarFinish
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.WinningUserInfo
import com.bribemex.kisslive.ui.view.RoomRocketEmptyResultView
import com.bribemex.kisslive.ui.view.RoomRocketResultView
import com.bribemex.kisslive.ui.view.RoomThemeUserIntoView
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopeRainResultDialog
import com.bribemex.kisslive.ui.widget.dialog.RedEnvelopeRainResultEmptyDialog
import org.greenrobot.eventbus.Subscribe
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventRoomLevelUpdate
import com.bribemex.kisslive.eventbus.EventRoomStreamerFix
import org.greenrobot.eventbus.ThreadMode

/**
 * Plays room gift effects; each path in playGiftAnim ends in an animation or in takeGiftMsg, so
 * the gift message queue keeps moving.
 *
 * Hosts the room's full-screen gift animations, gift rain, the GurBan animation and magic gifts,
 * and drives them from room-level listener callbacks.
 */
// Plays the room's queued animations: nobility, SVIP, mount, rocket, red envelope rain and their sounds.
/**
 * Hosts the room's animation channels: streamer, gift, magic gift, gift rain, nobility entry, red
 * envelope rain and the gold-reached banner. Each channel has its own busy flag, so a new item
 * starts only when that channel is idle.
 *
 * Room overlay that plays each animation kind in its own container. Each isShowing flag gates one
 * channel, so a receive callback starts playback only when that channel is idle.
 */
class RoomAnimView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr),
    RoomTopAnimListener /* RoomTopAnimListener 房间顶部动画监听器 */, RoomMuteListener /* RoomMuteListener 房间静音监听器 */,
    RoomCountDownController.RoomCountDownListener {

    // 通知飘屏
    private var barrageAdapter: BarrageAdapter<BarrageData>? = null

    /**
     * Reused streamer view: created on the first showStreamer call, then removed and re-added to
     * layout_streamer for each item.
     */
    private var streamer: RoomStreamerView? = null
    /**
     * Nobility entry view, created on first use in showNobilityStreamer and reused for later
     * entries.
     */
    private var nobilityStreamer: NobilityStreamerView? = null
    /**
     * Current gift animation view in layout_anim_container; released before a new one is loaded
     * and set to null when the gift queue runs empty.
     */
    private var giftAnimView: BaseAnimationView? = null
    /**
     * Current GurBan animation view; it shares layout_anim_container and the isShowingGift flag
     * with normal gifts.
     */
    private var giftGurBanAnimView: BaseAnimationView? = null
    /**
     * Centred magic gift view; set to null when several target users each get their own view.
     */
    private var magicGiftAnimView: SVGAImageView? = null

    /**
     * 【幸运礼物】
     */
    private var luckyGiftView: ChatRoomLuckyGiftLayout? = null
    /**
     * Current red envelope rain layout; replaced for each rain, and its activityId is compared
     * with the finish event so only the matching rain is removed.
     */
    private var redEnvelopeRainView: RedEnvelopeRainLayout? = null
    /**
     * Current mount (entry) animation view, shown in layout_anim_attire_mount.
     */
    private var userInAnimView: BaseAnimationView? = null
    /**
     * SVIP entry view, created on first use and reused.
     */
    private var sVipInAnimView: SVipInAnimView? = null
    /**
     * Image that shows the rocket's remaining seconds; built by countUpdate and dropped by
     * releaseRocket.
     */
    private var rocketCountDownView: AppCompatImageView? = null
    /**
     * Current rocket animation view; setGiftAnimListener also compares against it to tell the
     * rocket apart from other animations.
     */
    private var rocketAnimView: BaseAnimationView? = null

    /**
     * Seconds left until the rocket's end timestamp; set in playRocketAnim, lowered by one on each
     * countUpdate, and used to pick the ic_num_ digit image.
     */
    private var rocketCountDownNum = 0
    /**
     * Wait of 10 000 ms used by each check*Animation job before it re-checks an item whose file
     * was sent to download.
     */
    private var ensuretDelay: Long = 10 * 1000L

    /**
     * Ten-second guard for the current streamer; cancelled when the streamer ends, fails, or the
     * view detaches.
     */
    private var safetyJob: Job? = null
    /**
     * Delayed check jobs, one per channel: ensureJob for gifts, streamerJob for streamers,
     * groupJob for lucky gifts, magicJob, mountJob and sVipInRoomAnimJob; each check method
     * cancels its own previous job, and the download success handler cancels the job whose item
     * just finished downloading.
     */
    private var ensureJob: Job? = null
    private var streamerJob: Job? = null
    private var groupJob: Job? = null
    private var magicJob: Job? = null
    private var mountJob: Job? = null
    private var sVipInRoomAnimJob: Job? = null
    /**
     * Fallback timers of 5.5 s that advance the SVIP and nobility channels if their end listeners
     * never fire.
     */
    private var safeSVipJob: Job? = null
    private var safeNobilityJob: Job? = null
    //是否已释放
    private var isRelease = false

    /**
     * The RoomUser whose SVIP entry is playing or waiting for its file; the download handler
     * compares its level's resource name with the finished download.
     */
    private var sVipInAnimName: RoomUser? = null

    /**
     * Busy flag for gift rain: set when takeGiftRainAnim takes an item, and cleared here when that
     * method finds the queue empty.
     */
    internal var isShowRain = false
    /**
     * Last streamer item handed to showStreamer, kept so a finished download can replay it.
     */
    private var playingStreamerAttachment: RoomStreamerAttachment? = null
    /**
     * Last normal gift item, kept so a finished download can replay it; playGiftGroupAnim also
     * sets it to a new attachment for a lucky gift's single animation.
     */
    private var playingGiftAttachment: GiftAttachment? = null

    //礼物队列绑定数据实体类
    private var playingGroupGiftAttachment: GiftGroupAttachment? = null
    /**
     * User whose mount animation is playing or waiting for its file; matched by mountId on
     * download success.
     */
    private var playingMount: RoomUser? = null
    /**
     * Magic gift waiting for or playing its animation; matched by magicId on download success.
     */
    private var playingMagicEntity: MagicGiftEntity? = null

    /**
     * 房管禁言动画实体
     */
    private var playingGurBanAttachment: ChatGurBanAnimationAttachment? = null
    // 是否正在播放红包雨动画
    private var isShowingRedEnvelopeRain = false

    //正常礼物动画对象
    private var normalGiftAnim: Animator? = null

        //======================================================================================
        //播放火箭动画
        //======================================================================================
    var rocketAttachment: RoomRocketAttachment? = null

    /*用户游艇队列*/
    private var isShowingNobilityInAnim = false

    /**
     * 奖池弹窗
     */
    internal var isShowBurstGoldReachesTheStandardView = false

    // 是否正在礼物动效 播放中
    var isShowingGift = false

    /*用户礼物队列*/
    var isShowingMagicGift = false

    /*火箭队列*/
    var isShowingRocketAnim = false
    /*svip队列*/
    var isShowingSVipInAnim = false

    /*用户游艇队列*/
    @JvmField
    var isShowingStreamer = false

    /*用户坐骑队列*/
    @JvmField
    var isShowingUserInAnim = false

    /**
     * One-slot holder for the sound started with an animation; stopAudioPlayer checks whether slot
     * 0 is an AudioPlayer or a RoomAgoraController, stops it and clears the slot.
     * setGiftAnimListener swaps in a new one-slot array.
     */
    override var audioPlayer: Array<Any?> = arrayOfNulls(0)

    /**
     * Cancels any earlier gift check, then in the activity's lifecycleScope waits ensuretDelay off
     * the main thread and runs CheckAnimationBlock on Main. With no activity or scope nothing is
     * launched and ensureJob becomes null. The other check methods below follow the same pattern
     * for their own channel and job.
     */
    private fun checkAnimation() {
        ensureJob?.cancel()
        ensureJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                CheckAnimationBlock(this@RoomAnimView)(this)
            }
        }
    }

    /**
     * Same delayed check for lucky (group) gifts, run through CheckGroupAnimationBlock after
     * ensuretDelay.
     */
    private fun checkGroupAnimation() {
        groupJob?.cancel()
        groupJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                CheckGroupAnimationBlock(this@RoomAnimView)(this)
            }
        }
    }

    /**
     * Same delayed check for magic gifts; the log line runs after the Main block has returned.
     */
    private fun checkMagicAnimation() {
        magicJob?.cancel()
        magicJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                CheckMagicAnimationBlock(this@RoomAnimView)(this)
            }
            log("三秒后魔法礼物停止")
        }
    }

    /**
     * Same delayed check for mount animations waiting on a download.
     */
    private fun checkMountAnimation() {
        mountJob?.cancel()
        mountJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                CheckMountAnimationBlock(this@RoomAnimView)(this)
            }
        }
    }

    /**
     * Same delayed check for the SVIP entry animation waiting on a download.
     */
    private fun checkSVipInRoomAnimation() {
        sVipInRoomAnimJob?.cancel()
        sVipInRoomAnimJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                CheckSVipInRoomAnimationBlock(this@RoomAnimView)(this)
            }
        }
    }

    companion object {
        /**
         * Called on each frame of a gift route: looks up the point at the animated distance along
         * the path and centres the view on it. Example: a point at (500, 300) and a 100×80 view
         * give x = 450 and y = 260.
         */
        private fun onGiftRouteAnimationUpdate(
            pathMeasure: PathMeasure,
            pos: FloatArray,
            burstGiftView: ImageView,
            animation: ValueAnimator
        ) {
            val value: Float = animation.animatedValue as Float
            pathMeasure.getPosTan(value, pos, null)//根据路径上的距离获取位置坐标
            burstGiftView.x = pos[0] - burstGiftView.width / 2
            burstGiftView.y = pos[1] - burstGiftView.height / 2
        }
    }

    // Cancels the pending job and re-checks the animations after ensuretDelay
    private fun checkStreamerAnimation() {
        streamerJob?.cancel()
        // Uses the activity's lifecycleScope; if either the activity or the scope is missing,
        // streamerJob becomes null and no re-check is scheduled.
        streamerJob = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let {
            CoroutinesUtil.launchIO(it) {
                delay(ensuretDelay)
                // The delay runs off the main thread, but the streamer check touches views, so it
                // is switched back to Main.
                withContext(Dispatchers.Main) {
                    CheckStreamerAnimationBlock(this@RoomAnimView)(this)
                }
            }
        }
    }

    // Asks the seat and top-info listeners to report their locations
    private fun getSeatLocation() {
        // Called when a stored seat location still reads (0, 0): the current animation is dropped
        // and the listeners are asked to report positions for later items.
        for (listener in RoomDataObserver.getInstance().seatDataListener) {
            listener.getLocation()
        }
        for (listener in RoomDataObserver.getInstance().roomTopInfoListener) {
            listener.getLocation()
        }
    }

    /**
     * Loads the user's head image as a Bitmap with Glide and, once ready, plays the mount
     * animation with it; this path is used for mount type "2", which shows a head image.
     */
    private fun getUserInHeadImage(
        dressId: String?,
        animationType: String?,
        inRoomColor: String?,
        nickNameColor: String?,
        nickName: String?,
        vip: Int,
        headImg: String?,
        userId: String?
    ) {
        DebugLog.e("KXDDPAXOLOMZ", "_")
        DebugLog.e("KXDDPAXOLOMZ", "RoomAnimView : getUserInHeadImage -->")
        DebugLog.e(
            "KXDDPAXOLOMZ",
            "userId = $userId , dressId = $dressId \uff0c animationType = $animationType \uff0c inRoomColor = $inRoomColor \uff0c nickNameColor = $nickNameColor \uff0c nickName = $nickName \uff0c vip = $vip \uff0c headImg = $headImg"
        )
        DebugLog.e(
            "KXDDPAXOLOMZ",
            "\u5b8c\u6574\u7684\u5934\u50cfURL = " + StringUtil.getImageUrl(headImg, "_100x100_50_100", false)
        )
        // A destroyed activity cannot host a Glide request, so the load is not started.
        if (AppUtil.checkActivityDestroy(context)) {
            return
        }
        try {
            // The request waits up to 60 000 ms; StringUtil.getImageUrl builds the sized image URL
            // from the head image path.
            Glide.with(context).asBitmap().load(StringUtil.getImageUrl(headImg, "_100x100_50_100", false)).timeout(60000)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        DebugLog.e("KXDDPAXOLOMZ", "_")
                        DebugLog.e("KXDDPAXOLOMZ", "playUserInMountAnim : onResourceReady -->")
                        // The bitmap is passed on with all the mount details; playUserInMountAnim
                        // builds and shows the view.
                        playUserInMountAnim(dressId, animationType, inRoomColor, nickNameColor, nickName, vip, resource, headImg, userId)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // A failed head image drops this mount animation: the flag is cleared first so
                    // takeUserInAnimMsg does not return early, and the next entry is taken.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        isShowingUserInAnim = false
                        takeUserInAnimMsg()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        // Inflating must come first, since every findViewById below and in the rest of the class
        // looks for children of layout_room_anim.
        inflate(context, R.layout.layout_room_anim, this)
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        }
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        // Registers this view for top-animation callbacks, mute callbacks and rocket countdown
        // ticks; release() removes all three.
        RoomDataObserver.getInstance().registerTopAnimObserver(this, true)
        RoomDataObserver.getInstance().registerRoomMuteObserver(this, true)
        RoomCountDownController.getInstance().registerObserver(this)
        initBarrage()
    }

    private fun onStreamerGiftReceiveLambda0(chatRoomMessage: RoomMsg, owner: RoomAnimView) {
        // Only gifts whose groupId passes checkGroupId reach the gift streamer layout.
        if (checkGroupId(chatRoomMessage.groupId)) {
            var data = chatRoomMessage.attachment as GiftAttachment
            var view = owner.findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)
            view?.put(data)
        }
    }

    private fun playAnimation(
        flyPicUrl: String?,
        fileUrl: String?,
        sendNickName: String?,
        receiveUserId: String?,
        receiveNickName: String?,
        receiveHeadPic: String?,
        modelFrameworkType: String?
    ) {
        // The previous gift view is released before a new one is built, so two SVGA views are not
        // kept for one container.
        giftAnimView?.release()
        if (!TextUtils.isEmpty(flyPicUrl)) {
            var roomDataCenter = RoomDataCenter.getInstance()
            var isMute = roomDataCenter.controller.muteAll
            // Sound is muted if the room is muted, the gift sound switch is off, or video mode is
            // open; for example an unmuted room with the gift sound switch off still plays the
            // animation silently.
            var muteSwitch = (isMute || !VCRTurnOffSoundAnimManage.getPlayGiftSoundSwitch() || VCRVideoModeManage.isVideoModeOpen)
            // SVGADispatcher returns a view only when the animation file is already local; a null
            // result sends the code to the download branch below.
            val loadBaseAnimView = SVGADispatcher.getInstance().loadBaseAnimView(roomDataCenter.controller.mContext?.get(), flyPicUrl!!, receiveUserId, receiveNickName, receiveHeadPic, modelFrameworkType, muteSwitch)
            giftAnimView = loadBaseAnimView
        }
        // With a view in hand, the container is cleared so just one gift animation shows at a
        // time.
        if (giftAnimView != null) {
            var anim_view = findViewById<FrameLayout>(R.id.layout_anim_container)
            anim_view.removeAllViews()
            //VCR里面的东西，关闭了就不播
            if (!VCRTurnOffSoundAnimManage.getPlayGiftAnimationSwitch()) {
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e("AUHILKCVNTSM", "【常规礼物】用户关闭了【礼物动效】开关，不展示【礼物动画】--> 返回 -->")
                giftAnimView?.release()
                giftAnimView = null
                isShowingGift = false
                takeGiftMsg()
                return
            } else {
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e("AUHILKCVNTSM", "开始播放【礼物动画】 -->")
            }
            // The view is added before the callback is attached; GiftAnimCallback gets the
            // animation name to match its sound and end handling.
            findViewById<ViewGroup>(R.id.layout_anim_container).addView(giftAnimView?.animView)
            setGiftAnimListener(giftAnimView, flyPicUrl ?: "")
        } else {
            // No local file: the download is queued and a delayed check is armed; the download
            // success handler replays the gift if isShowingGift is still true.
            AnimationDownloader.getInstance().addToDownloadList(flyPicUrl ?: "", fileUrl ?: "")
            checkAnimation()
        }
    }

    fun hideGiftAnim(view: BaseAnimationView?, autoTake: Boolean) {
        // Fades the view's alpha from 1 to 0 over 500 ms.
        val animator = ObjectAnimator.ofFloat(view?.animView, "alpha", 1f, 0f)
        try {
            animator.duration = 500
        } catch (e: Exception) {
            e.printStackTrace()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            // On end, on the main thread, the giftAnimView field is released and cleared; with
            // autoTake the container is emptied and the next gift is taken, otherwise the caller
            // advances the queue.
            override fun onAnimationEnd(animator: Animator) {
                ViewUtil.getMainHandler().post {
                    if (AppUtil.checkActivityDestroy(context)) return@post
                    giftAnimView?.release()
                    giftAnimView = null
                    if (autoTake) {
                        findViewById<FrameLayout>(R.id.layout_anim_container).removeAllViews()
                        takeGiftMsg()
                    }
                }
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        // Start is posted to the main handler so the animator runs on the UI thread whatever
        // thread called this method.
        ViewUtil.getMainHandler().post {
            animator.start()
        }
    }

    private fun initBarrage() {
        // Configures the on-screen barrage (bullet comment) view; items are spaced 17 dp apart and
        // cannot be clicked.
        val options = BarrageView.Options()
            .setGravity(7)
            .setInterval(50)
            .setSpeed(240, 30)
            .setModel(1)
            .setRepeat(1)
            .setClick(false)
        findViewById<BarrageView>(R.id.barrage)?.setOptions(options)
        findViewById<BarrageView>(R.id.barrage)?.setBarrageDistance(17.dpInt)
        // The adapter picks a layout from BarrageData.type: 1 text, 2 single emoji, 3 multi emoji,
        // anything else the unknown layout.
        barrageAdapter = object : BarrageAdapter<BarrageData>(null, context) {
            override fun getItemLayout(barrageData: BarrageData): Int {
                return when (barrageData.type) {
                    1 -> {
                        R.layout.item_room_barrage_text
                    }
                    2 -> {
                        R.layout.item_room_barrage_emoji
                    }
                    3 -> {
                        R.layout.item_room_barrage_emoji_multi
                    }
                    else -> {
                        R.layout.item_room_barrage_unknown
                    }
                }
            }

            // The view holder is chosen by the layout id that getItemLayout returned, so the two
            // when blocks must list the same layouts.
            override fun onCreateViewHolder(root: View, itemLayout: Int): BarrageAdapter.BarrageViewHolder<BarrageData> {
                return when (itemLayout) {
                    R.layout.item_room_barrage_text -> {
                        RoomBarrageTextViewHolder(root, context)
                    }
                    R.layout.item_room_barrage_emoji -> {
                        RoomBarrageEmojiViewHolder(root, context)
                    }
                    R.layout.item_room_barrage_emoji_multi -> {
                        RoomBarrageMultiEmojiViewHolder(root, context)
                    }
                    else -> {
                        RoomBarrageUnknownViewHolder(root)
                    }
                }
            }
        }
        findViewById<BarrageView>(R.id.barrage)?.setAdapter(barrageAdapter)
    }

    internal fun playBurstGiftFromAnim(
        bitmap: Bitmap,
        senderId: String,
        targetId: String?,
    ) {
        // Flies a burst gift image to the screen centre from the sender's position and enlarges
        // it; PlayBurstGiftFromAnimListener takes over when the set ends.
        val giftView = ImageView(context)
        giftView.setImageBitmap(bitmap)
        val size = ViewUtil.getScreenSize(context)

        val screenHeight = size.height()
        val screenWidth = size.width()

        // startPos: 起始位置, endPos: 礼物视图尺寸
        var startPos: IntArray? = null
        var endPos: IntArray? = null
        // A blank senderId skips all positioning: endPos stays null, the view is 1×1 px and starts
        // with no translation.
        if (!senderId.isBlank()) {
            try {
                // The current user, not on a seat, starts from burstStartLocation; the size comes
                // from the target's seat, or the normal seat size when the target is not seated or
                // no one is.
                if (senderId == UserAccountProvider.instance().userId) {
                    if (!RoomDataCenter.instance.isMeOnSeat) {
                        startPos = intArrayOf(
                            RoomDataCenter.instance.burstStartLocation[0],
                            RoomDataCenter.instance.burstStartLocation[1]
                        )
                        if (RoomDataCenter.instance.mOnSeatUsers.isEmpty()) {
                            endPos = intArrayOf(PushLinkConstant.seat_size_normal, PushLinkConstant.seat_size_normal)
                        } else {
                            if (RoomDataCenter.instance.mOnSeatUsers.containsKey(targetId)) {
                                val user1 = RoomDataCenter.instance.mOnSeatUsers[targetId]
                                // A missing seat size for the target's seat number falls back to
                                // the normal seat size.
                                endPos = RoomDataCenter.instance.seatWidthAndHeight?.get(user1?.seatNum ?: -1)
                                if (endPos == null) {
                                    endPos = intArrayOf(PushLinkConstant.seat_size_normal, PushLinkConstant.seat_size_normal)
                                }
                            } else {
                                endPos = intArrayOf(PushLinkConstant.seat_size_normal, PushLinkConstant.seat_size_normal)
                            }
                        }
                    } else {
                        // 自己在座位上的礼物动画样式
                        val userSeatNum =
                            (RoomDataCenter.instance.mOnSeatUsers[senderId] as RoomUser).seatNum
                        endPos = RoomDataCenter.instance.seatLocation!![userSeatNum]
                        startPos = endPos
                        endPos = RoomDataCenter.instance.seatWidthAndHeight!![userSeatNum]
                    }
                }

                // 发送者不在座位即旁观
                else if (RoomDataCenter.instance.mOnSeatUsers[senderId] == null) {
                    startPos = IntArray(2)
                    // Unset x centres the bitmap: with a 1080 px screen and a 200 px bitmap, x =
                    // (1080 − 200) / 2 = 440.
                    startPos[0] =
                        if (RoomDataCenter.instance.burstStartLocation[0] == 0)
                            (ScreenUtil.screenWidth - bitmap.width) / 2 else
                            RoomDataCenter.instance.burstStartLocation[0]
                    startPos[1] =
                        if (RoomDataCenter.instance.burstStartLocation[1] == 0)
                            // Unset y falls back to 500 dp from the top.
                            ScreenUtil.dip2px(500F) else
                            RoomDataCenter.instance.burstStartLocation[1]
                    if (RoomDataCenter.instance.mOnSeatUsers.isEmpty()) {
                        endPos = intArrayOf(PushLinkConstant.seat_size_normal, PushLinkConstant.seat_size_normal)
                    } else {
                        if (RoomDataCenter.instance.mOnSeatUsers.containsKey(targetId)) {
                            val user1 = RoomDataCenter.instance.mOnSeatUsers[targetId]
                            endPos = RoomDataCenter.instance.seatWidthAndHeight?.get(user1?.seatNum ?: -1)
                            if (endPos == null) {
                                endPos = intArrayOf(PushLinkConstant.seat_size_normal, PushLinkConstant.seat_size_normal)
                            }
                        } else {
                            endPos = intArrayOf(PushLinkConstant.seat_size_normal, PushLinkConstant.seat_size_normal)
                        }
                    }
                }

                // 发送者在座位上的样式
                else {
                    // Sender on a seat: starts from that seat's location and takes that seat's
                    // size, as in the current-user case above.
                    val userSeatNum =
                        (RoomDataCenter.instance.mOnSeatUsers[senderId] as RoomUser).seatNum
                    endPos = RoomDataCenter.instance.seatLocation!![userSeatNum]
                    startPos = endPos
                    endPos = RoomDataCenter.instance.seatWidthAndHeight!![userSeatNum]
                }
            } catch (e: Exception) {
                e.printStackTrace()
                startPos = null
                endPos = null
            }
            // No start position: the view is placed at the centre. With a 1080 px screen and a 200
            // px width, translationX = 540 − 100 = 440, negated in RTL.
            if (startPos == null) {
                giftView.translationX =
                    (if (ViewUtil.isRtl()) -1 else 1) * (screenWidth / 2f - (endPos?.get(0)
                        ?: 1) / 2f)
                giftView.translationY = screenHeight / 2f - (endPos?.get(0) ?: 1) / 2f
            } else {
                // In RTL the x position is mirrored: with 1080 px width, 200 px size and start x
                // 100, translationX = −(1080 − 200) + 100 = −780.
                giftView.translationX = if (ViewUtil.isRtl()) {
                    (-(screenWidth - (endPos?.get(0) ?: 1))).toFloat() + startPos[0]
                } else {
                    startPos[0].toFloat()
                }
                giftView.translationY = startPos[1].toFloat()
            }
        }

        // Layout size comes from endPos, falling back to 1 px per side; the view is added hidden.
        giftView.layoutParams = FrameLayout.LayoutParams(endPos?.get(0) ?: 1, endPos?.get(1) ?: 1)
        giftView.visibility = View.GONE
        val set = AnimatorSet()
        // First phase grows the view from 0.5× to 2× (3f − 1) over 1.5 s.
        val animator1 = ObjectAnimator.ofFloat(giftView, "scaleX", 0.5f, 3f - 1)
        val animator2 = ObjectAnimator.ofFloat(giftView, "scaleY", 0.5f, 3f - 1)
        animator1.duration = 1500
        animator2.duration = 1500

        // Target positions centre the view on screen, using the view width for both axes; they are
        // played only when there was a start position.
        val animator3 =
            ObjectAnimator.ofFloat(
                giftView,
                "translationY",
                screenHeight / 2f - (endPos?.get(0) ?: 1) / 2f
            )
        val animator4 =
            ObjectAnimator.ofFloat(
                giftView,
                "translationX",
                (if (ViewUtil.isRtl()) -1 else 1) * (screenWidth / 2f - (endPos?.get(0)
                    ?: 1) / 2f)
            )
        animator4.duration = 1500
        animator3.duration = 1500

        // Second phase grows from 2× to 3× over 1 s after a 1.5 s delay, for about 2.5 s in total.
        val animator5 = ObjectAnimator.ofFloat(giftView, "scaleX", 3f - 1, 3f)
        val animator6 = ObjectAnimator.ofFloat(giftView, "scaleY", 3f - 1, 3f)
        animator5.duration = 1000
        animator5.startDelay = 1500
        animator6.duration = 1000
        animator6.startDelay = 1500

        // With no start position the view is already centred, so only the four scale animators
        // run.
        if (startPos == null) {
            set.playTogether(animator2, animator1, animator5, animator6)
        } else {
            set.playTogether(
                animator3,
                animator4,
                animator1,
                animator2,
                animator5,
                animator6
            )
        }
        // Linear timing applies to the whole set; the listener is given the target id, screen size
        // and bitmap for the next stage.
        set.interpolator = LinearInterpolator()
        set.addListener(
            PlayBurstGiftFromAnimListener(
                giftView,
                this,
                targetId ?: "",
                size,
                bitmap
            )
        )
        // Start is posted, so the view is added to layout_burst_anim_container below before the
        // set begins.
        ViewUtil.getMainHandler().post {
            set.start()
        }
        val container = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
        container?.addView(giftView)
    }

    /**
     * 【 小包礼物 】飞到目标用户
     */
    internal fun playBurstGiftToAnim(rect: Rect, giftView: View, userId: String?) {
        // Flies a burst gift view from the screen centre (rect) to the target's seat while
        // shrinking it; the host uses the seat -1 entry and a 33 dp size.
        var isHost = false
        var startPos: IntArray? = null
        var endPos: IntArray? = null
        try {
            // A user not on a seat makes the cast or the !! throw, leaving startPos null so the
            // host lookup below can run.
            val userSeatNum = (RoomDataCenter.instance.mOnSeatUsers[userId] as RoomUser).seatNum
            startPos = RoomDataCenter.instance.seatLocation!![userSeatNum]
            endPos = RoomDataCenter.instance.seatWidthAndHeight!![userSeatNum]
        } catch (e: Exception) {
            startPos = null
        }
        if (startPos == null) {
            val roomInfo = RoomDataCenter.instance.roomInfo
            // The host's start is the -1 location shifted up and left by half of 33 dp; isHost
            // changes the final scale below.
            if (userId == roomInfo?.managerUserId) {
                try {
                    val pos = RoomDataCenter.instance.seatLocation!![-1]
                    startPos =
                        pos?.let { intArrayOf(it[0] - 33.dpInt / 2, it[1] - 33.dpInt / 2) }
                    isHost = true
                } catch (e: Exception) {
                }
            }
        }
        if (endPos == null) {
            val roomInfo = RoomDataCenter.instance.roomInfo
            if (userId == roomInfo?.managerUserId) {
                // The host gets a 33 dp square when no seat size was found.
                endPos = intArrayOf(33.dpInt, 33.dpInt)
            }
        }
        // No position at all: the view is removed and no animation runs.
        if (startPos == null) {
            (findViewById<FrameLayout>(R.id.layout_burst_anim_container))?.removeView(giftView)
            return
        } else if (startPos[0] == 0 && startPos[1] == 0) {
            val container = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
            container?.removeView(giftView)
            getSeatLocation()
        }
        val animatorSet = AnimatorSet()

        // X moves from the centre of rect to the seat's x, mirrored in RTL as in
        // playBurstGiftFromAnim.
        val anim1 = ObjectAnimator.ofFloat(
            giftView,
            "translationX",
            (if (ViewUtil.isRtl()) -1 else 1) * (rect.width() / 2f - (endPos?.get(0) ?: 1) / 2f),
            if (!ViewUtil.isRtl()) {
                startPos[0].toFloat()
            } else {
                (-(rect.width() - (endPos?.get(0) ?: 1))).toFloat() + startPos[0]
            }
        )
        val anim2 =
            ObjectAnimator.ofFloat(
                giftView,
                "translationY",
                rect.height() / 2f - (endPos?.get(0) ?: 1) / 2f,
                startPos[1].toFloat()
            )
        // Scale goes from 3× down to 0.5×, or for the host to 33 dp over the size width; with a 33
        // dp size that is about 1×.
        val anim3 =
            ObjectAnimator.ofFloat(
                giftView,
                "scaleX",
                3f,
                if (isHost && (endPos?.get(0) ?: 0) != 0) 33.dp / (endPos?.get(0) ?: 1) else 0.5f
            )
        val anim4 =
            ObjectAnimator.ofFloat(
                giftView,
                "scaleY",
                3f,
                if (isHost && (endPos?.get(0) ?: 0) != 0) 33.dp / (endPos?.get(0) ?: 1) else 0.5f
            )

        animatorSet.playTogether(anim1, anim2, anim3, anim4)
        animatorSet.interpolator = LinearInterpolator()
        // All four animators run together for 800 ms with linear timing;
        // PlayBurstGiftToAnimListener handles the end.
        animatorSet.duration = 800

        animatorSet.addListener(PlayBurstGiftToAnimListener(giftView, this))
        ViewUtil.getMainHandler().post {
            animatorSet.start()
        }
    }

    /**
     * 播放礼物消息的动画
     *
     *
     * 1. 判断是不是礼物消息
     * 2. 播放礼物动效
     */
    private fun playGiftAnim(msg: RoomMsg) {
        // Each path below ends in an animation or in takeGiftMsg, so the gift queue keeps moving.
        if (msg.attachment is GiftAttachment) {
            val data = msg.attachment as GiftAttachment
            // Stored before filtering, so a later download success for this name can replay it.
            playingGiftAttachment = data
            // Only SCORE_GIFT and RED_ENVELOPE gifts animate; other gift types are skipped.
            if (data.giftType != GiftType.SCORE_GIFT && data.giftType != GiftType.RED_ENVELOPE) {
                takeGiftMsg()
                return
            }
            try {
                // Elvis binds tighter than ==, so a missing config or animLimit compares as "" and
                // does not skip; animLimit "1" skips every gift animation.
                if (RoomDataCenter.instance.config?.animLimit ?: "" == "1") {
                    takeGiftMsg()
                    return
                } else if (RoomDataCenter.instance.config?.let { it.animLimitNum > data.sendMoney } == true) {
                    takeGiftMsg()
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                takeGiftMsg()
                return
            }
            val anim = data.giftAnim ?: ""
            val animUrl = data.giftAnimUrl ?: ""
            // Arguments are passed in this order to playAnimation's parameters as they stand.
            playAnimation(
                anim,
                animUrl,
                data.getToUserId(),
                data.fromUserHeadImg,
                data.toUserHeadImg,
                data.getFromNickName(),
                data.getToNickName()
            )
        } else if (msg.attachment is GiftGroupAttachment) {
            if (RoomDataCenter.instance.config?.animLimit ?: "" == "1") {
                takeGiftMsg()
                return
            }
            val data = msg.attachment as GiftGroupAttachment
            playingGroupGiftAttachment = data
            // Two or more gifts play the lucky gift layout; a single gift with its own animation
            // also sets showLottieAnim before the same call; an empty list is skipped.
            if (data.gifts.size >= 2) {
                playGiftGroupAnim(data)
            } else if (data.gifts.size == 1) {
                if (!TextUtils.isEmpty(data.gifts[0].giftAnim)) {
                    data.showLottieAnim = true
                }
                playGiftGroupAnim(data)
            } else {
                takeGiftMsg()
            }
        } else if (msg.attachment is ChatGurBanAnimationAttachment) {
            val data = msg.attachment as ChatGurBanAnimationAttachment
            // Remembered so a finished download can replay it while isShowingGift is true.
            playingGurBanAttachment = data
            playGurBanAnimation(data)
        } else {
            takeGiftMsg()
        }
    }

    /**
     * 播放礼物连击消息
     */
    private fun playGiftGroupAnim(data: GiftGroupAttachment) {
        //播放 礼物动画
        if (AnimationDownloader.checkDownloadMerge(data.giftAnim)) {
            // 动画资源存在获取动画资源
            NativeDataHolder.saveData("giftData_lucky", data)
            // The merged lucky gift file is local: the layout is built and shown. Otherwise the
            // branch at the end queues the download and arms groupJob.
            val container = findViewById<FrameLayout>(R.id.layout_anim_container)
            container.removeAllViews()

            // With the gift animation switch off the lucky gift is skipped and the next message is
            // taken.
            if (!VCRTurnOffSoundAnimManage.getPlayGiftAnimationSwitch()) {
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e("AUHILKCVNTSM", "【幸运礼物】用户关闭了【礼物动效】开关，不展示【礼物动画】--> 返回 -->")
                isShowingGift = false
                takeGiftMsg()
                return
            }
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A new layout is built for each message, filling layout_anim_container.
            luckyGiftView = ChatRoomLuckyGiftLayout(context)
            luckyGiftView?.setOnDismissListener(object : ChatRoomLuckyGiftLayout.OnDismissListener {
                // On dismiss the layout is cleared and removed, then the next gift message is
                // taken.
                override fun onDismiss() {
                    if (luckyGiftView != null) {
                        luckyGiftView?.clear()
                        findViewById<FrameLayout>(R.id.layout_anim_container).removeView(luckyGiftView)
                    }
                    takeGiftMsg()
                }

                override fun playLottieGiftAnim() {
                    //播放 lottie 动画
                    val bean = data.gifts[0]
                    if (null != bean && !TextUtils.isEmpty(bean.giftAnim) && !TextUtils.isEmpty(bean.giftAnimUrl)) {
                        // A new GiftAttachment holding just this animation is remembered, so the
                        // download handler can replay it if the file is not yet local.
                        playingGiftAttachment = GiftAttachment().apply {
                            giftAnim = bean.giftAnim
                            giftAnimUrl = bean.giftAnimUrl
                        }
                        playAnimation(bean.giftAnim, bean.giftAnimUrl, null, null, null, null, null)
                        if (luckyGiftView != null) {
                            luckyGiftView?.clear()
                        }
                    } else {
                        takeGiftMsg()
                    }
                }
            })

            // The layout is added before start() so it is attached when it begins to play.
            container.addView(luckyGiftView, params)
            luckyGiftView?.start()
        } else {
            // 动画资源下载
            AnimationDownloader.getInstance().addToDownloadList(data.giftAnim, data.giftAnimUrl)
            checkGroupAnimation()
            return
        }
    }

    /**
     * 播放礼物雨动画
     */
    private fun playGiftRainAnim(attachment: RoomGiftRainAnimAttachment) {
        // Loads the rain icon as a 60 dp square bitmap with Glide into PlayGiftRainTarget; an
        // empty icon loads nothing here.
        if (attachment.giftIcon.isNotEmpty()) {
            RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
                Glide.with(activity)
                    .asBitmap()
                    .load(StringUtil.getImageUrl(attachment.giftIcon, "", false))
                    .override(ScreenUtil.dip2px(60f), ScreenUtil.dip2px(60f))
                    .timeout(60000)
                    .into(PlayGiftRainTarget(activity, this))
            }
        }

    }

    private fun playGurBanAnimation(attachment: ChatGurBanAnimationAttachment) {

        // Any earlier GurBan view is released before a new one is built.
        if(giftGurBanAnimView!=null){
            giftGurBanAnimView?.release()
        }

        if(!TextUtils.isEmpty(attachment.animationName) ) {
            // SVGADispatcher returns a view only when the file is local; null leads to the
            // download branch.
            giftGurBanAnimView = SVGADispatcher.instance.loadGurBanAnimView(RoomDataCenter.instance.controller.mContext?.get(),attachment)
        }
        if(giftGurBanAnimView!=null) {
            findViewById<FrameLayout>(R.id.layout_anim_container).removeAllViews()
            // With the gift animation switch off the view is dropped and the next gift message is
            // taken.
            if (!VCRTurnOffSoundAnimManage.getPlayGiftAnimationSwitch()) {// 用户关闭了礼物动效时不播放礼物动画，直接处理下一条礼物消息
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e(
                    "AUHILKCVNTSM",
                    "【古尔邦】用户关闭了【礼物动效】开关，不展示【礼物动画】--> 返回 -->"
                )
                giftGurBanAnimView?.release()
                giftGurBanAnimView = null
                isShowingGift = false
                takeGiftMsg()
                return
            }
            findViewById<FrameLayout>(R.id.layout_anim_container).addView(giftGurBanAnimView?.animView)
            // Uses the same callback as normal gifts, keyed by the GurBan animation name.
            setGiftAnimListener(
                giftGurBanAnimView!!,
                attachment.animationName ?: ""
            )
        } else {
            // Only the download is queued here; no check job is armed, and the download handler
            // replays the remembered attachment while isShowingGift is true.
            AnimationDownloader.getInstance()
                .addToDownloadList(
                    attachment.animationName ?: "",
                    attachment.animationUrl ?: ""
                )
        }

    }

    private fun playMagicGiftAnim(entity: MagicGiftEntity) {
        // Plays a magic gift: a 100 dp view drops into the screen centre, bounces and pulses, then
        // flies to each target user's seat.
        val magicAnimWidth = getDpInt(100)
        val magicAnimHeight = getDpInt(100)
        // Remembered before the file check so a finished download can replay it.
        playingMagicEntity = entity
        // The earlier image is cleared before the field may be replaced by a newly loaded view.
        this.magicGiftAnimView?.setImageBitmap(null)
        if (!TextUtils.isEmpty(entity.magicId)) {
            magicGiftAnimView = SVGADispatcher.instance.loadMagicAnimView(RoomDataCenter.instance.controller.mContext?.get(),entity.magicId ?: "" )
        }
        val svgaView = magicGiftAnimView
        if (svgaView != null) {
            findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
            // Screen size from the activity sizes the drop and the later routes.
            val screenRect = ViewUtil.getScreenSize(RoomDataCenter.instance.controller.mContext?.get())
            val screenHeight = screenRect.height()
            val layoutParams = FrameLayout.LayoutParams(magicAnimWidth, magicAnimHeight)
            svgaView.layoutParams = layoutParams
            // Horizontally centred: with 1080 px width and 300 px view, translationX = 540 − 150 =
            // 390, negated in RTL.
            svgaView.setTranslationX(if (ViewUtil.isRtl()) -1 * (screenRect.width() / 2f - magicAnimWidth / 2f) else (screenRect.width() / 2f - magicAnimWidth / 2f))
            // Hidden until the set starts; onAnimationStart makes it visible.
            svgaView.visibility = View.GONE
            val animatorSet = AnimatorSet()
            val anim = ObjectAnimator.ofFloat(svgaView, "scaleX", *floatArrayOf(0.7f, 1f))
            val anim2 = ObjectAnimator.ofFloat(svgaView, "scaleY", *floatArrayOf(0.7f, 1f))
            // Drops from the top to the vertical centre in 500 ms while growing from 0.7× to 1×.
            val anim3 =
                    ObjectAnimator.ofFloat(
                            svgaView,
                            "translationY",
                            *floatArrayOf(
                                    0f,
                                    screenHeight / 2f - magicAnimHeight / 2f
                            )
                    )
            // After 580 ms a 200 ms bounce: with a 2000 px screen at 3× density it moves from 850
            // to 970 and back to 850.
            val anim4 =
                    ObjectAnimator.ofFloat(
                            svgaView,
                            "translationY",
                            *floatArrayOf(
                                    screenHeight / 2f - magicAnimHeight / 2f,
                                    screenHeight / 2f - 10.getDp(),
                                    screenHeight / 2f - magicAnimHeight / 2f
                            )
                    )
            // After 700 ms the view pulses 1, 0.7, 1, 0.7, 1 on both axes over 1 s, so the centre
            // stage lasts about 1.7 s.
            val anim5 =
                    ObjectAnimator.ofFloat(
                            svgaView,
                            "scaleY",
                            *floatArrayOf(1f, 0.7f, 1f, 0.7f, 1f)
                    )
            val anim6 =
                    ObjectAnimator.ofFloat(
                            svgaView,
                            "scaleX",
                            *floatArrayOf(1f, 0.7f, 1f, 0.7f, 1f)
                    )
            anim2.duration = 500
            anim.duration = anim2.duration
            anim3.duration = anim.duration
            anim4.duration = 200
            anim4.startDelay = 580
            anim5.startDelay = 700
            anim5.duration = 1000
            anim6.startDelay = anim5.startDelay
            anim6.duration = anim5.duration
            animatorSet.playTogether(anim2, anim, anim3, anim4, anim5, anim6)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    magicGiftAnimView?.visibility = View.VISIBLE
                }

                // At the end, the gift is routed to its target seats; a destroyed activity stops
                // here.
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        if(AppUtil.checkActivityDestroy(context)){
                            return
                        }
                        val userId = entity.userId
                        // userId may hold several comma-separated ids. A single id reuses the
                        // centred view. Several ids each get a fresh view, but only for users
                        // currently on a seat, and only the first route that starts is flagged to
                        // take the next message.
                        val userIds = userId.split(",")
                        if (userIds.size == 1) {
                            magicGiftAnimView?.apply {
                                // playMagicRouteAnim returns false when no seat location is known;
                                // the queue then moves on at once.
                                if (!playMagicRouteAnim(
                                                screenRect,
                                                this,
                                                userIds[0],
                                                entity.magicId,
                                                entity.magicType,
                                                true
                                        )
                                ) {
                                    takeMagicGiftMsg()
                                }
                            }
                                    ?: takeMagicGiftMsg()
                        } else {
                            // The centred view is dropped; each seated target gets a fresh view
                            // placed at the centre, and non-seated targets are skipped.
                            magicGiftAnimView = null
                            findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
                            var routeTakesMsg = false
                            userIds.forEach {
                                var anim: SVGAImageView?
                                if (RoomDataCenter.instance.mOnSeatUsers[it] != null) {
                                    // 送礼用户有上麦
                                    anim = SVGADispatcher.instance.loadMagicAnimView(RoomDataCenter.instance.controller.mContext?.get(),entity.magicId ?: "")
                                    if (anim != null) {
                                        anim.layoutParams = layoutParams
                                        anim.translationX = screenRect.width() / 2f - magicAnimWidth / 2f
                                        anim.visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.layout_magic_anim_container).addView(anim)
                                        // Only the first route that starts is passed takeMsg =
                                        // true, so the next magic gift is taken once.
                                        if (playMagicRouteAnim(
                                                screenRect,
                                                anim,
                                                it,
                                                entity.magicId,
                                                entity.magicType,
                                                !routeTakesMsg
                                        )) {
                                            routeTakesMsg = true
                                        }
                                    }
                                }
                            }
                            // No route started, for example if no target is seated, so the queue
                            // is advanced here.
                            if (!routeTakesMsg) {
                                takeMagicGiftMsg()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        magicGiftAnimView = null
                        findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
                        takeMagicGiftMsg()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // Start is posted, so the view is added to layout_magic_anim_container first.
            ViewUtil.getMainHandler().post { animatorSet.start() }
            findViewById<FrameLayout>(R.id.layout_magic_anim_container).addView(svgaView)
        } else {
            // No local file: the download is queued and magicJob is armed; the download handler
            // replays the remembered entity while isShowingMagicGift is true.
            AnimationDownloader.getInstance()
                    .addToDownloadList(entity.magicId, entity.animationUrl)
            checkMagicAnimation()
        }
    }

    private fun playMagicRouteAnim(screenRect: Rect, magicGiftAnimView: View?, userId : String, magicId : String, magicType : String, takeMsg: Boolean): Boolean {
        // A top-left pivot makes scaling shrink toward the seat's top-left corner, where the view
        // is moved.
        magicGiftAnimView?.pivotX = 0f
        magicGiftAnimView?.pivotY = 0f
        var overSize = false
        var seatSize: IntArray
        // Seat size comes from the target's seat; a target with no such seat size, or not seated,
        // uses the -1 entry and flags overSize; 50 dp is the final fallback.
        if (RoomDataCenter.instance.mOnSeatUsers.containsKey(userId)) {
            val seatNum = RoomDataCenter.instance.mOnSeatUsers[userId]?.seatNum ?: -1
            if (RoomDataCenter.instance.seatWidthAndHeight?.containsKey(seatNum) == true) {
                seatSize = RoomDataCenter.instance.seatWidthAndHeight?.get(seatNum)
                        ?: intArrayOf(getDpInt(50), getDpInt(50))
            } else {
                seatSize = RoomDataCenter.instance.seatWidthAndHeight?.get(-1)
                        ?: intArrayOf(getDpInt(50), getDpInt(50))
                overSize = true
            }
        } else {
            seatSize = RoomDataCenter.instance.seatWidthAndHeight?.get(-1)
                    ?: intArrayOf(getDpInt(50), getDpInt(50))
            overSize = true
        }
        var seatLocation: IntArray? = null
        try {
            // Throws for a user not on a seat or when seat data is missing; the error is ignored
            // and the host lookup below runs.
            seatLocation = RoomDataCenter.instance.seatLocation!![RoomDataCenter.instance.mOnSeatUsers[userId]!!.seatNum]
        } catch (e: Exception) {
        }
        // The host uses the -1 location and the 33 dp target size.
        if (seatLocation == null && userId == RoomDataCenter.instance.roomInfo?.managerUserId) {
            try {
                seatLocation = RoomDataCenter.instance.seatLocation
                        ?.get(-1)
                overSize = true
            } catch (e: Exception) {
            }
        }
        // No location: the view is removed and false tells the caller to advance the queue.
        if (seatLocation == null) {
            findViewById<ViewGroup?>(R.id.layout_magic_anim_container)?.removeView(magicGiftAnimView)
            return false
        } else if (seatLocation[0] == 0 && seatLocation[1] == 0) {
            findViewById<ViewGroup?>(R.id.layout_magic_anim_container)?.removeView(magicGiftAnimView)
            getSeatLocation()
            return false
        }
        // A view that has not been laid out yet has width 0, so 100 dp is used instead.
        val viewWidth = if (magicGiftAnimView != null && magicGiftAnimView.width > 0) magicGiftAnimView.width.toFloat() else 100.getDp()
        val viewHeight = if (magicGiftAnimView != null && magicGiftAnimView.height > 0) magicGiftAnimView.height.toFloat() else 100.getDp()
        val animatorSet = AnimatorSet()
        // Moves from the centre to the seat in 500 ms and scales to seat size over view size: a
        // 150 px seat and 300 px view give 0.5×; with overSize at 3× density, 99 / 300 = 0.33×.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        magicGiftAnimView,
                        "translationX",
                        *floatArrayOf(
                                if (ViewUtil.isRtl()) -1 * (screenRect.width() / 2f - viewWidth / 2f) else (screenRect.width() / 2f - viewWidth / 2f),
                                if (ViewUtil.isRtl()) -1 * (screenRect.width() - seatSize[0] / 2f) + seatLocation[0] else seatLocation[0].toFloat()
                        )
                ),
                ObjectAnimator.ofFloat(
                        magicGiftAnimView,
                        "translationY",
                        *floatArrayOf(
                                screenRect.height() / 2f - viewHeight / 2f,
                                seatLocation[1].toFloat()
                        )
                ),
                ObjectAnimator.ofFloat(
                        magicGiftAnimView,
                        "scaleX",
                        *floatArrayOf(1f, (if (overSize && seatSize[0] != 0) 33.getDp() else seatSize[0].toFloat()) / viewWidth)
                ),
                ObjectAnimator.ofFloat(
                        magicGiftAnimView,
                        "scaleY",
                        *floatArrayOf(1f, (if (overSize && seatSize[1] != 0) 33.getDp() else seatSize[1].toFloat()) / viewHeight)
                )
        )
        animatorSet.duration = 500
        // The listener gets takeMsg, so just one route among several moves the queue on.
        animatorSet.addListener(MagicRouteAnimListener(magicGiftAnimView, this@RoomAnimView, takeMsg, userId, magicId, magicType))
        ViewUtil.getMainHandler().post { animatorSet.start() }
        return true
    }

    private fun playNobilityInAnim(user: RoomUser) {
        try {
            // Only users with a nobility above 0 get the entry view; others, or any error, move
            // the queue on.
            if (user.nobility > 0) {
                showNobilityStreamer(user)
            } else {
                isShowingNobilityInAnim = false
                takeNobilityInAnimMsg()
            }
        } catch (e: Exception) {
            isShowingNobilityInAnim = false
            takeNobilityInAnimMsg()
        }
    }

    // 红包雨Attachment
    private fun playRedEnvelopeRain(attachment: ChatRedEnvelopeRainAttachment) {
        // The previous rain is removed, ended and hidden before a new layout is built, so at most
        // one rain is on screen.
        val container = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
        container?.removeView(redEnvelopeRainView)

        redEnvelopeRainView?.end()
        redEnvelopeRainView?.let { gone(it) }

        redEnvelopeRainView = null
        redEnvelopeRainView = RedEnvelopeRainLayout(context)

        val burstAnimContainer = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
        // The new layout is added first, then its layout params are set to fill the container.
        burstAnimContainer?.addView(redEnvelopeRainView)

        val layoutParams = redEnvelopeRainView?.layoutParams
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        redEnvelopeRainView?.layoutParams = layoutParams

        // showTime arrives in seconds: "8" gives 8000 ms; a blank value gives 5000 ms.
        val showTime = if(attachment.showTime.isNullOrBlank()){
            5 * 1000L
        } else {
            attachment.showTime.toLong() * 1000
        }

        // Rain starts toward targetView; isShowingRedEnvelopeRain stays set until the
        // EventRedEnvelopeWarFinish event clears it.
        redEnvelopeRainView?.setShowTime(showTime)?.setActivity(attachment.activityType ?: "", attachment.activityId ?: "", attachment.imgBg ?: "")?.start(findViewById(R.id.targetView))

        // behavior is called with the room id each time a rain starts.
        behavior("聊天室页面",false,"红包雨","","",RoomDataCenter.getInstance().roomId ?: "")
    }
    private fun playRocketAnim(from:String,rocketAttachment: RoomRocketAttachment){
        DebugLog.e("SPDMKFUOIHCU", "_")
        DebugLog.e("SPDMKFUOIHCU", "playRocketAnim --> from = "+from+" , rocketAnimationUrl = "+rocketAttachment.rocketAnimationUrl)
        // Clears the previous rocket, including isShowingRocketAnim and rocketAttachment, but
        // keeps the result layout (isFinished false).
        releaseRocket("playRocketAnim",false)
        // An empty URL or animation name returns with the flag still cleared by releaseRocket.
        if (TextUtils.isEmpty(rocketAttachment.rocketAnimationUrl)){
            DebugLog.e("SPDMKFUOIHCU", "异常了！！！入参无效， attachment.rocketAnimationUrl 为空，直接返回 -->")
            return
        }
        val animationName = getAnimName(rocketAttachment.rocketAnimationUrl ?: "")
        DebugLog.e("SPDMKFUOIHCU", "animationName = "+animationName)
        if (TextUtils.isEmpty(animationName)){
            DebugLog.e("SPDMKFUOIHCU", "异常了！！！ 入参无效，animationName 为空，直接返回 -->")
            return
        }

        // Remembered with the flag set, so the download handler can replay this rocket when its
        // file arrives.
        this.rocketAttachment = rocketAttachment
        isShowingRocketAnim = true
        // Not yet local: the download is queued and the method returns;
        // EventDownloadAnimationSuccess calls here again while isShowingRocketAnim is true.
        if (!AnimationDownloader.checkDownloadMerge(animationName)) {//动画资源还未下载到本地
            DebugLog.e("SPDMKFUOIHCU", "【火箭动画资源】未下载到本地，直接下载【火箭动画资源】 --> 返回 -->")
            AnimationDownloader.getInstance().addToDownloadList(animationName, rocketAttachment.rocketAnimationUrl ?: "")
            return
        }

        DebugLog.e("SPDMKFUOIHCU", "【火箭动画资源】已经下载到本地 -->")
        // With the rocket switch off the flag is cleared and no next rocket is taken here.
        if (!VCRTurnOffSoundAnimManage.getPlayRocketAnimationSwitch()) {
            DebugLog.e("SPDMKFUOIHCU", "用户关闭了【火箭动画】开关，不展示【火箭动画】 --> 返回 -->")
            isShowingRocketAnim = false
            return
        }
        DebugLog.e("SPDMKFUOIHCU", "当前【火箭动画】到期时间戳 = "+OtherTools.formatUTC(rocketAttachment.rocketEndTimestamp))
        // Remaining seconds against the server-adjusted clock: an end time 45 500 ms after
        // differTime + now gives 45. Integer division truncates toward zero, so 500 ms past the
        // end gives 0 and the rocket still plays.
        rocketCountDownNum = ((rocketAttachment.rocketEndTimestamp-(RoomDataCenter.getInstance().differTime+System.currentTimeMillis()))/1000).toInt()
        // An expired rocket is skipped and the next one taken.
        if (rocketCountDownNum < 0) {
            DebugLog.e("SPDMKFUOIHCU", "该【火箭动画】已经过期，去队列中获取下一个【火箭动画】 --> 返回 -->")
            takeRocketAnim("playRocketAnim")
            return
        }
        DebugLog.e("SPDMKFUOIHCU", "创建【火箭动画】视图 -->")
        val mute = RoomDataCenter.getInstance().controller.muteAll
        // Built with the trigger user's head image and the room mute state.
        rocketAnimView = SVGADispatcher.getInstance().loadBaseAnimView(RoomDataCenter.getInstance().controller.mContext?.get(), animationName, rocketAttachment.rocketTriggerUserHead, null, null, null, mute)
        if (null != rocketAnimView) {
            DebugLog.e("SPDMKFUOIHCU", "创建【火箭动画】视图成功，开始播放 -->")
            findViewById<FrameLayout>(R.id.rocketAnimLay)?.removeAllViews()
            findViewById<FrameLayout>(R.id.rocketAnimLay)?.addView(rocketAnimView?.animView)
            // The shared gift callback handles the rocket's end; countUpdate shows the countdown
            // digits meanwhile.
            setGiftAnimListener(rocketAnimView, animationName ?: "")
        } else {
            DebugLog.e("SPDMKFUOIHCU", "异常了！！！创建【火箭动画】视图失败，去队列中获取下一个【火箭动画】 -->")
            // If no view could be built the next rocket is taken.
            takeRocketAnim("playRocketAnim")
        }
    }

    /**
     * Starts the .mp3 that sits next to an animation file and returns the player, or null when
     * muted or the file is missing.
     */
    internal fun playSpecialAnimMp3(animName: String?, giftAnim: Boolean): Any? {
        DebugLog.e("AUHILKCVNTSM", "_")
        DebugLog.e("AUHILKCVNTSM", "playSpecialAnimMp3 (播放动画声音) --> animName = $animName , isGiftAnim = $giftAnim")
        // Silent if the room is muted, video mode is open, or, for gift animations, the gift sound
        // switch is off.
        if (RoomDataCenter.getInstance().controller.muteAll || (giftAnim && !VCRTurnOffSoundAnimManage.getPlayGiftSoundSwitch()) || VCRVideoModeManage.isVideoModeOpen) {
            DebugLog.e("AUHILKCVNTSM", "用户关闭了礼物音效，直接返回！！！")
            return null
        }
        // The sound file is the animation name plus ".mp3" in AnimationDownloader's resource
        // folder.
        val filePath = AnimationDownloader.getAnimResDir() + File.separator + animName + ".mp3"
        val animFile = File(filePath)
        if (!animFile.exists() || !animFile.isFile) {
            return null
        }
        // The room creator plays through a local AudioPlayer on STREAM_MUSIC; others play through
        // RoomAgoraController; the returned object's type is what stopAudioPlayer checks.
        return if (RoomDataCenter.getInstance().isRoomCreator) {
            val audioPlayer = AudioPlayer(AppApplication.mContext)
            audioPlayer.setDataSource(animFile.absolutePath)
            audioPlayer.start(AudioManager.STREAM_MUSIC)
            audioPlayer
        } else {
            val engineController = RoomAgoraController.getInstance()
            engineController.playSound(animFile.absolutePath)
            engineController
        }
    }

    private fun playSVipInAnim(user: RoomUser) {
        DebugLog.e("RZAPYUEDDFOT","_")
        DebugLog.e("RZAPYUEDDFOT","playSVipInAnim --> 开始播放SVIP飘屏")
        try {
            // SVIP entries obey the same vehicle animation switch as mounts; with it off the entry
            // is skipped and the next one taken.
            if (!VCRTurnOffSoundAnimManage.getPlayVehicleAnimationSwitch()) {
                DebugLog.e("RZAPYUEDDFOT","_")
                DebugLog.e("RZAPYUEDDFOT","用户关闭了【座驾动效】开关，不展示【座驾动画】--> 返回 -->")
                isShowingSVipInAnim = false
                takeSVipInAnimMsg()
                return
            }

            // Only users with an SVIP level above 0 get the entry; others, or any error, move the
            // queue on.
            if (user.svipLevel > 0) {
                showSVipStreamer(user)
            } else {
                isShowingSVipInAnim = false
                takeSVipInAnimMsg()
            }
        } catch (e: Exception) {
            isShowingSVipInAnim = false
            takeSVipInAnimMsg()
        }
    }

    private fun playUserInAnim(user: RoomUser) {
        DebugLog.e("KXDDPAXOLOMZ", "_")
        DebugLog.e("KXDDPAXOLOMZ", "RoomAnimView : playUserInAnim --> 开始播放坐骑动画")
        try {
            // Null mount fields become empty strings so the blank checks below cover both null and
            // empty.
            val tempMountId: String = user.mountId ?: ""
            val tempMountUrl: String = user.mountUrl ?: ""
            val tempMountType: String = user.mountType ?: ""
            val tempMountInRoomColor: String = user.mountInRoomColor ?: ""
            val tempMountNickNameColor: String = user.mountNickNameColor ?: ""
            DebugLog.e("KXDDPAXOLOMZ", "mountId = $tempMountId ， mountUrl = $tempMountUrl ， mountType = $tempMountType ， mountInRoomColor = $tempMountInRoomColor ， mountNickNameColor = $tempMountNickNameColor")
            // No mountId means no mount to show, so the next entry is taken.
            if (tempMountId.isNullOrBlank()) {
                DebugLog.e("KXDDPAXOLOMZ", "异常了 !!! tempMountId 为空 !!!")
                isShowingUserInAnim = false
                takeUserInAnimMsg()
                return
            }

            // If any display detail is blank, all of them are taken from the attire mount config
            // entry whose dressId equals the user's mountId; with no config or no match the entry
            // is skipped.
            if (tempMountUrl.isNullOrBlank() || tempMountType.isNullOrBlank() || tempMountInRoomColor.isNullOrBlank() || tempMountNickNameColor.isNullOrBlank()) {
                DebugLog.e("KXDDPAXOLOMZ", "异常了 !!! tempMountUrl,tempMountType,tempMountInRoomColor,tempMountNickNameColor  为空 !!!")
                if (CommonInfoProvider.getAttireMountConfig() == null || CollectionUtil.isEmpty(CommonInfoProvider.getAttireMountConfig())) {
                    isShowingUserInAnim = false
                    takeUserInAnimMsg()
                    return
                }
                val dataList = CommonInfoProvider.getAttireMountConfig()!!
                for (entity in dataList) {
                    if (entity != null && TextUtils.equals(entity.dressId, user.mountId)) {
                        playUserInAnimator(user, entity.animationType ?: "", entity.animationName ?: "", entity.animationUrl ?: "", entity.inRoomColor ?: "", entity.nickNameColor ?: "")
                        return
                    }
                }
                isShowingUserInAnim = false
                takeUserInAnimMsg()
                return
            }
            // mountId is passed as the animation name, which is also what the download handler
            // compares with playingMount.mountId.
            playUserInAnimator(user, tempMountType, tempMountId, tempMountUrl, tempMountInRoomColor, tempMountNickNameColor)
        } catch (e: Exception) {
            DebugLog.e("KXDDPAXOLOMZ", "异常了 !!! catch = " + e.message)
            isShowingUserInAnim = false
            takeUserInAnimMsg()
        }
    }

    private fun playUserInAnimator(playingMount: RoomUser, animationType: String, animationName: String, animationUrl: String, inRoomColor: String, nickNameColor: String) {
        DebugLog.e("RZAPYUEDDFOT", "_")
        DebugLog.e("RZAPYUEDDFOT", "RoomAnimView : playUserInAnimator --> 开始播放坐骑动画")
        DebugLog.e("RZAPYUEDDFOT", "animationType = $animationType ， animationName = $animationName ， animationUrl = $animationUrl ， inRoomColor = $inRoomColor ， nickNameColor = $nickNameColor")
        // Set before the file check so a finished download can replay this user.
        this.playingMount = playingMount
        // Not yet local: the download is queued and mountJob is armed; the download handler calls
        // playUserInAnim again while isShowingUserInAnim is true.
        if (!AnimationDownloader.checkDownloadMerge(animationName)) {
            AnimationDownloader.getInstance().addToDownloadList(animationName, animationUrl)
            checkMountAnimation()
            return
        }
        // Plays only with the vehicle switch on and no frequency limit for this user; otherwise
        // the entry is skipped.
        if (VCRTurnOffSoundAnimManage.getPlayVehicleAnimationSwitch() && !VCRVehicleEnterRoomAnimFrequencyControlManage.isFrequencyRestricted(playingMount)) {
            // Type "2" needs the head image, loaded first by getUserInHeadImage; other types play
            // at once with no bitmap.
            if (TextUtils.equals(animationType, "2")) {
                DebugLog.e("KXDDPAXOLOMZ", "_")
                DebugLog.e("KXDDPAXOLOMZ", "播放 有头像的 坐骑动画 -->")
                getUserInHeadImage(animationName, animationType, inRoomColor, nickNameColor, playingMount.nickName ?: "", playingMount.vipLevel, playingMount.headImg ?: "", playingMount.userId)
            } else {
                DebugLog.e("KXDDPAXOLOMZ", "_")
                DebugLog.e("KXDDPAXOLOMZ", "播放 没有头像的 坐骑动画 -->")
                playUserInMountAnim(animationName, animationType, inRoomColor, nickNameColor, playingMount.nickName ?: "", playingMount.vipLevel, null, playingMount.headImg ?: "", playingMount.userId)
            }
            return
        }
        DebugLog.e("RZAPYUEDDFOT", "_")
        DebugLog.e("RZAPYUEDDFOT", "用户关闭了【座驾动效】开关 or 本次展示频率受限 ，不展示【座驾动画】--> 返回 -->")
        isShowingUserInAnim = false
        takeUserInAnimMsg()
    }

    private fun playUserInMountAnim(
        animationName: String?,
        animationType: String?,
        inRoomColor: String?,
        nickNameColor: String?,
        nickName: String?,
        vip: Int,
        headImgBitmap: Bitmap?,
        headImgUrl: String?,
        userId: String?
    ) {
        DebugLog.e(
            "KXDDPAXOLOMZ",
            "_"
        )
        DebugLog.e(
            "KXDDPAXOLOMZ",
            "playUserInMountAnim -->"
        )
        DebugLog.e(
            "KXDDPAXOLOMZ",
            "userId = $userId , animationName = $animationName ， animationType = $animationType ， inRoomColor = $inRoomColor ， nickNameColor = $nickNameColor ， nickName = $nickName ， vip = $vip ， headImgUrl = $headImgUrl"
        )
        // The old view is released before SVGADispatcher builds the next one.
        userInAnimView?.release()
        userInAnimView = null
        // Built with a fixed scene string, the colours, nickname, VIP level, head bitmap or URL,
        // and the CP head map for this user.
        userInAnimView = SVGADispatcher.getInstance().loadMountView(
            "语音房",
            RoomDataCenter.getInstance().controller.mContext?.get(),
            animationName,
            animationType,
            inRoomColor,
            nickNameColor,
            nickName,
            vip,
            headImgBitmap,
            headImgUrl,
            getCpHeadMap(false, userId ?: "")
        )

        // The callback is set before the view is added; a null view skips this user and takes the
        // next entry.
        if (userInAnimView != null) {
            setMountAnimListener(userInAnimView!!)
            findViewById<FrameLayout>(R.id.layout_anim_attire_mount).addView(userInAnimView?.animView)
        } else {
            isShowingUserInAnim = false
            takeUserInAnimMsg()
        }
    }

    /*************************************************火箭工具 START*****************************************************/
    private fun randomX(left: Boolean, width: Int): Float {
        // Picks a random x in the left quarter (0..width/4) or the right quarter
        // (3·(width/4)..width): for 1080 px, 0..270 or 810..1080.
        return when (left) {
            true -> {
                (0..(width / 4)).random().toFloat()
            }
            false -> {
                ((width / 4) * 3..width).random().toFloat()
            }
        }
    }

    private fun releaseRocket(reason: String, isFinished: Boolean) {
        // Clears the rocket flag, item, countdown view and animation view and empties their
        // containers; isFinished also clears the result layout.
        isShowingRocketAnim = false
        rocketAttachment = null
        rocketCountDownView = null
        rocketAnimView?.release()
        rocketAnimView = null
        findViewById<FrameLayout>(R.id.rocketAnimLay)?.removeAllViews()
        findViewById<FrameLayout>(R.id.rocketCountDownLay)?.removeAllViews()
        if (isFinished) {
            findViewById<FrameLayout>(R.id.rocketAnimResultLay)?.removeAllViews()
        }
    }
    /*************************************************火箭工具 END*****************************************************/

    private fun releaseView() {
        // Empties every container, destroys the barrage, resets the channel flags and forgets the
        // playing items, so later download events have nothing to replay; the rocket is released
        // with its result layout.
        removeAllViewss()
        barrageAdapter?.destroy()
        findViewById<BarrageView>(R.id.barrage)?.destroy()
        isShowingGift = false
        giftAnimView = null
        luckyGiftView?.clear()
        luckyGiftView = null
        isShowingUserInAnim = false
        isShowingNobilityInAnim = false
        isShowingSVipInAnim = false
        userInAnimView?.release()
        userInAnimView = null
        isShowingStreamer = false
        isShowBurstGoldReachesTheStandardView = false
        isShowingMagicGift = false
        isShowingRedEnvelopeRain = false
        magicGiftAnimView?.stopAnimation(true)
        magicGiftAnimView?.setVideoItem(null, null)
        magicGiftAnimView = null
        redEnvelopeRainView = null
        isRelease = false

        playingGiftAttachment = null
        playingGurBanAttachment = null
        playingGroupGiftAttachment = null
        playingMagicEntity = null
        playingMount = null
        playingStreamerAttachment = null
        sVipInAnimView = null
        sVipInAnimName = null

        releaseRocket("releaseView", true)
    }

    private fun resetRoomStreamer(animView: RoomAnimView) {
        try {
            // Resets the streamer channel of the given view and takes the next streamer; errors
            // are ignored.
            animView.findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
            animView.isShowingStreamer = false
            animView.takeStreamer("startSafetyJob (保护机制)")
        } catch (e: Exception) {
        }
    }

    /*************************************************打赏礼物动画 START**********************************************************/

    private fun setGiftAnimListener(giftAnimView: BaseAnimationView?, animName: String?) {
        // isSVipAnim is true for any view other than rocketAnimView.
        val isSVipAnim = giftAnimView != rocketAnimView
        // A new one-slot array replaces the old one before the callback is attached.
        audioPlayer = arrayOf(null)
        giftAnimView?.setCallBack(
            GiftAnimCallback(
                animName ?: "",
                this,
                giftAnimView,
                isSVipAnim
            )
        )
    }

    /*************************************************打赏礼物动画 END**********************************************************/

    /**
     * 贵族游艇进场动画
     */
    private fun showNobilityStreamer(user: RoomUser) {
        // Reuses one NobilityStreamerView; the layout is emptied first so the view is not added
        // twice.
        val nobilityStreamLay = R.id.nobilityStreamLay
        findViewById<LinearLayout>(nobilityStreamLay)?.removeAllViews()
        if (nobilityStreamer == null) {
            nobilityStreamer = NobilityStreamerView(context)
        }
        nobilityStreamer?.show(
            user.nickName ?: "",
            user.nobility,
            object : NobilityStreamerView.DismissListener {
                // Normal end: clear the layout and the flag, then take the next entry.
                override fun onDismiss() {
                    findViewById<LinearLayout>(R.id.nobilityStreamLay)?.removeAllViews()
                    isShowingNobilityInAnim = false
                    takeNobilityInAnimMsg()
                }
            }
        )

        findViewById<LinearLayout>(nobilityStreamLay)?.addView(nobilityStreamer)

        //如果一次未刷完,则保护机制启动
        safeNobilityJob?.cancel()
        safeNobilityJob = null
        safeNobilityJob = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let {
            CoroutinesUtil.launchMainDelay(it, {
                findViewById<LinearLayout>(R.id.nobilityStreamLay)?.removeAllViews()
                isShowingNobilityInAnim = false
                takeNobilityInAnimMsg()
            }, 5500L)
        }
    }

    /**
     * svip游艇进场动画
     */
    private fun showSVipStreamer(sVipInAnimName: RoomUser) {
        this.sVipInAnimName = sVipInAnimName
        // The entry resource depends on the SVIP level; a blank URL shows nothing.
        val url = SVipResProvider.getInRoomSvga(sVipInAnimName.svipLevel)
        if (!url.isBlank()) {

            val animName = url.getAnimName()

            // Not yet downloaded: queue it and arm sVipInRoomAnimJob; the download handler calls
            // this method again while isShowingSVipInAnim is true.
            if (!AnimationDownloader.checkDownload(animName)) {
                AnimationDownloader.getInstance().addToDownloadList(animName, url)
                checkSVipInRoomAnimation()
                return
            }

            findViewById<LinearLayout>(R.id.sVipInAnimLay)?.removeAllViews()
            if (sVipInAnimView == null) {
                sVipInAnimView = SVipInAnimView(context)
            }
            sVipInAnimView?.show(
                sVipInAnimName.nickName ?: "",
                animName,
                SoftReference(object : RoomStreamerView.EndListener {
                    // Normal end: cancel the pending check, clear the layout and flag, and take
                    // the next entry.
                    override fun onEnd() {
                        sVipInRoomAnimJob?.cancel()

                        findViewById<LinearLayout>(R.id.sVipInAnimLay)?.removeAllViews()
                        isShowingSVipInAnim = false
                        takeSVipInAnimMsg()
                    }

                })
            )

            findViewById<LinearLayout>(R.id.sVipInAnimLay)?.addView(sVipInAnimView)

            //如果一次未刷完,则保护机制启动
            safeSVipJob?.cancel()
            safeSVipJob = null
            safeSVipJob = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let {
                CoroutinesUtil.launchMainDelay(
                    it,
                    { sVipInRoomAnimJob?.cancel();findViewById<LinearLayout>(R.id.sVipInAnimLay)?.removeAllViews();isShowingSVipInAnim = false; takeSVipInAnimMsg() },
                    5500L
                )
            }
        }

    }

    /**显示飘屏的方法**/
    @Synchronized
    private fun showStreamer(from: String, streamer: RoomStreamerAttachment) {
        DebugLog.e("LGMUZJFJCFUV", "_")
        DebugLog.e("LGMUZJFJCFUV", "showStreamer --> from = $from ")
        try {
            playingStreamerAttachment = streamer
            var svgaBgNew: String
            var svgaBgNewUrl: String
            // SVIP level change and red envelope streamers use svgaBgNew; others use svgaBgNew
            // when set, otherwise svgaBg with no download URL.
            when {
                streamer is ChatSVipLevelChangeStreamerAttachment -> {
                    svgaBgNew = streamer.svgaBgNew ?: ""
                    svgaBgNewUrl = streamer.svgaBgNewUrl ?: ""
                }
                streamer is ChatRedEnvelopeRainStreamerAttachment -> {
                    svgaBgNew = streamer.svgaBgNew ?: ""
                    svgaBgNewUrl = streamer.svgaBgNewUrl ?: ""
                }
                streamer.svgaBgNew != null && !streamer.svgaBgNew.isNullOrBlank() -> {
                    svgaBgNew = streamer.svgaBgNew ?: ""
                    svgaBgNewUrl = streamer.svgaBgNewUrl ?: ""
                }
                else -> {
                    svgaBgNew = streamer.svgaBg ?: ""
                    svgaBgNewUrl = ""
                }
            }
            // Not yet local: queue the download and arm streamerJob; isShowingStreamer stays true,
            // so the channel waits for the download event or the check.
            if (!AnimationDownloader.checkDownload(svgaBgNew)) {
                DebugLog.e("LGMUZJFJCFUV", "目标【飘屏动画资源】未下载到本地，先去下载 -->")
                AnimationDownloader.getInstance().addToDownloadList(svgaBgNew, svgaBgNewUrl)
                //如果动画资源没有下载好，那么这个飘屏动画本次就跳过不播放
                checkStreamerAnimation()
                return
            }
            DebugLog.e("LGMUZJFJCFUV", "目标【飘屏动画资源】已经下载到本地 -->")
            findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
            // With the streamer switch on, the shared view plays this item; with it off the item
            // is dropped and the next one taken.
            if (VCRTurnOffSoundAnimManage.getPlayFloatingScreenAnimationSwitch()) {
                DebugLog.e("LGMUZJFJCFUV", "用户同意播放飘屏动画，开始播放飘屏动画 -->")
                if (this.streamer == null) {
                    this.streamer = RoomStreamerView(getContext())
                }
                this.streamer?.show(streamer, SoftReference(object : RoomStreamerView.EndListener {
                    // On end the safety guard is cancelled, the layout cleared and the next
                    // streamer taken.
                    override fun onEnd() {
                        /**飘屏动画播放完成后，取消安全锁**/
                        safetyJob?.cancel()
                        findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
                        isShowingStreamer = false
                        takeStreamer("飘屏动画播放完成")
                    }
                }))
                // The reused view is removed before being added, since addView throws for a child
                // that already has a parent.
                findViewById<FrameLayout>(R.id.layout_streamer)?.removeView(this.streamer)
                findViewById<FrameLayout>(R.id.layout_streamer)?.addView(this.streamer)
                // Guard in case onEnd never arrives.
                startSafetyJob()
            } else {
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

    private fun startSafetyJob() {
        // Replaces any earlier guard; with no lifecycleScope, safetyJob becomes null and no guard
        // runs.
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
                    // After 10 s a streamer still marked as showing is forced off; either way
                    // takeStreamer runs, and it returns at once if another streamer is showing.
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
            // Only slot 0 is used: an AudioPlayer is stopped if playing, a RoomAgoraController
            // stops its sound, and the slot is cleared.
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

    /**
     * Shows gold banners one at a time: each stays 5 s, is removed, and the method calls itself
     * for the next queued entry.
     */
    @Synchronized
    internal fun takeBurstGoldReachesTheStandardView() {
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
            // Empty queue: the container is cleared and the channel goes idle.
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
                // The 5 s timer needs the activity's lifecycleScope; the delay runs off the main
                // thread and the removal switches back to Main.
                val scope = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope
                if (scope != null) {
                    CoroutinesUtil.launchIO(scope) {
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
        if (!RoomDataCenter.getInstance().noSudGameShowAnim) {
            isShowingGift = false
            return
        }
        // Each finished, skipped or failed gift comes back here while isShowingGift stays true, so
        // the queue drains one message at a time; an empty queue releases the view and ends the
        // channel.
        val msg = RoomDataQueueCenter.getInstance().takeGiftMsg()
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
        // Taking an item sets isShowRain; it is cleared here once the queue is found empty.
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
        if (!RoomDataCenter.getInstance().noSudGameShowAnim) {
            isShowingMagicGift = false
            return
        }
        // Same pattern as takeGiftMsg: magic gifts drain one at a time, and an empty queue clears
        // the view and container and ends the channel.
        val msg = RoomDataQueueCenter.getInstance().takeMagicGift()
        if (msg == null) {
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
        // Returns while busy, so each completion path clears isShowingNobilityInAnim before
        // calling here; otherwise the channel would never advance.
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
        if (!RoomDataCenter.getInstance().noSudGameShowAnim) {
            isShowingRedEnvelopeRain = false
            return
        }
        // An empty queue clears the whole burst container, which also holds burst gift views;
        // otherwise the next rain plays and the flag stays set until its finish event.
        val chatRedEnvelopeRainAttachment = RoomDataQueueCenter.getInstance().takeRedEnvelopeRain()
        if (chatRedEnvelopeRainAttachment == null) {
            redEnvelopeRainView = null
            findViewById<FrameLayout>(R.id.layout_burst_anim_container).removeAllViews()
            isShowingRedEnvelopeRain = false
        } else {
            playRedEnvelopeRain(chatRedEnvelopeRainAttachment)
        }
    }

    override fun addBarrage(msg: RoomMsg) {
        // Ignored before initBarrage has built the adapter.
        if (barrageAdapter == null) return
        val barrageData = BarrageData()
        barrageData.role = msg.role
        barrageData.nick = msg.nickName
        // itemType 4 is text, with sensitive words replaced by "*" through SensitiveFilter.
        if (msg.itemType == 4) {
            barrageData.messageType = 1
            //屏蔽词过滤
            barrageData.content = SensitiveFilter.getInstance().replaceSensitiveWord(msg.content, 2, "*", "3")
        } else if (msg.itemType == 2) {
            if (msg.attachment is EmojiAttachment) {
                val emojiAttachment = msg.attachment as EmojiAttachment
                //设置gif
                barrageData.gifUrl = emojiAttachment.gifUrl
                //设置连发 静态数组
                if (emojiAttachment.resultMore?.size ?: 0 > 0) {
                    barrageData.messageType = 3
                    barrageData.resultUrls = emojiAttachment.resultMore
                    barrageData.showAnim = emojiAttachment.showAnim
                } else {
                    barrageData.messageType = 2
                }
            }
        }
        // Other item types are added with only role and nickname set.
        barrageAdapter?.add(barrageData)
    }

    /**
     * from 来自哪里调用
     */
    fun takeRocketAnim(from: String) {
        DebugLog.e("SPDMKFUOIHCU", "_")
        DebugLog.e(
            "SPDMKFUOIHCU",
            "takeRocketAnim (开始获取下一个可以播放的【火箭动画】) --> from = $from" + " , isShowingRocketAnim = $isShowingRocketAnim" + " , isRelease = $isRelease"
        )
        // Rockets play only with the layout present, a context, no release and noSudGameShowAnim;
        // otherwise the flag is cleared and nothing is taken.
        if (findViewById<FrameLayout>(R.id.rocketAnimLay) != null && context != null && !isRelease && RoomDataCenter.getInstance().noSudGameShowAnim) {
            val rocketAttachment = RoomDataQueueCenter.getInstance().takeRocketAnim()
            if (rocketAttachment == null) { //无消息时
                DebugLog.e("SPDMKFUOIHCU", "火箭动画队列已空 ！！！")
                DebugLog.e("SPDMKFUOIHCU", "_")
                DebugLog.e("SPDMKFUOIHCU", "_")
                // Empty queue: the rocket state is cleared but the result layout is kept.
                releaseRocket("takeRocketAnim : attachment is null", false)
            } else {
                playRocketAnim("takeRocketAnim (从火箭队列中取出一个新的待播的火箭动画)", rocketAttachment)
            }
            return
        }
        DebugLog.e("SPDMKFUOIHCU", "直接返回，不需要再重新 takeRocketAnim ！！！")
        isShowingRocketAnim = false
    }

    /**
     * 获取下一个可以播放的【VIP动画】
     */
    @Synchronized
    internal fun takeSVipInAnimMsg() {
        // Returns while busy; completion paths clear isShowingSVipInAnim before calling.
        if (isShowingSVipInAnim) return
        if (findViewById<LinearLayout>(R.id.sVipInAnimLay) == null || context == null) {
            isShowingSVipInAnim = false
            return
        }
        val chatRoomMessage = RoomDataQueueCenter.getInstance().takeSVipInAnimMsg()
        if (chatRoomMessage == null) { //无消息时
            findViewById<LinearLayout>(R.id.sVipInAnimLay).removeAllViews()
            isShowingSVipInAnim = false
        } else {
            isShowingSVipInAnim = true
            playSVipInAnim(chatRoomMessage)
        }
    }

    /**
     * 获取下一个可以播放的【飘屏动画】
     */
    @Synchronized
    internal fun takeStreamer(from: String) {
        DebugLog.e("LGMUZJFJCFUV", "_")
        DebugLog.e("LGMUZJFJCFUV", "takeStreamer (取下一个可以播放的飘屏动画) --> from = $from")
        // Returns while busy, so a streamer must end, fail, or be forced off by the guard before
        // the next one starts.
        if (isShowingStreamer) {
            DebugLog.e("LGMUZJFJCFUV", "正在显示飘屏动画，直接返回！！！")
            return
        }
        if (findViewById<FrameLayout>(R.id.layout_streamer) == null || context == null) {
            DebugLog.e("LGMUZJFJCFUV", "异常了！！！layout_streamer / context 为空，直接返回！！！")
            isShowingStreamer = false
            return
        }
        val streamerAttachment = RoomDataQueueCenter.getInstance().takeStreamer()
        if (streamerAttachment == null) { //无消息时
            DebugLog.e("LGMUZJFJCFUV", "飘屏等待队列已空 ！！！")
            findViewById<FrameLayout>(R.id.layout_streamer).removeAllViews()
            isShowingStreamer = false
        } else {
            DebugLog.e("LGMUZJFJCFUV", "从【飘屏等待队列】中取出一个新的【飘屏动画】，开始尝试进行播放 -->")
            // The flag is set before showStreamer, which clears it itself when it skips or fails.
            isShowingStreamer = true
            showStreamer("takeStreamer (从飘屏队列中取出一个新的待播的飘屏动画)", streamerAttachment)
        }
    }

    /**
     * 获取下一个可以播放的【进场动画】
     */
    @Synchronized
    internal fun takeUserInAnimMsg() {
        // Returns while busy; every completion path in the mount chain clears isShowingUserInAnim
        // first.
        if (isShowingUserInAnim) {
            return
        }
        if (findViewById<FrameLayout>(R.id.layout_anim_attire_mount) == null || context == null) {
            isShowingUserInAnim = false
            return
        }
        val chatRoomMessage = RoomDataQueueCenter.getInstance().takeUserInAnimMsg()
        if (chatRoomMessage == null) { //无消息时
            userInAnimView?.release()
            userInAnimView = null
            findViewById<FrameLayout>(R.id.layout_anim_attire_mount).removeAllViews()
            isShowingUserInAnim = false
        } else {
            isShowingUserInAnim = true
            playUserInAnim(chatRoomMessage)
        }
    }

    /**
     * 添加礼物从屏幕中心飞向目标麦位的动画
     */
    override fun addGiftRoute(resource: SoftReference<Bitmap>, toUserId: String) {
        // Flies a gift image from the screen centre along a random S-curve to the target seat, or
        // to the host position, in 800 ms.
        if (findViewById<FrameLayout>(R.id.giftRouteLayout) == null || context == null) return
        val point = IntArray(2)

        // Size: the target's seat size, or the -1 entry, or 50 dp for a seated target; 33 dp for a
        // target not on a seat.
        val wh : IntArray = if(RoomDataCenter.getInstance().mOnSeatUsers.containsKey(toUserId)){
            val seatNum = RoomDataCenter.getInstance().mOnSeatUsers[toUserId]?.seatNum ?: -1
            if(RoomDataCenter.getInstance().seatWidthAndHeight==null||!RoomDataCenter.getInstance().seatWidthAndHeight!!.containsKey(seatNum)){
                RoomDataCenter.getInstance().seatWidthAndHeight?.get(-1) ?: intArrayOf(getDpInt(50),getDpInt(50))
            } else {
                RoomDataCenter.getInstance().seatWidthAndHeight?.get(seatNum) ?: intArrayOf(getDpInt(50),getDpInt(50))
            }
        } else {
            RoomDataCenter.getInstance().seatWidthAndHeight?.get(-1) ?: intArrayOf(getDpInt(33),getDpInt(33))
        }

        // The seat index comes from seat, and the host (managerUserId) maps to -1; anyone else
        // with no seat gets no route.
        var toIndex: Int? = RoomDataCenter.getInstance().mOnSeatUsers[toUserId]?.seat?.toInt()
        if (toIndex == null) {
            toIndex = if (toUserId == RoomDataCenter.getInstance().roomInfo?.managerUserId) {
                -1
            } else {
                null
            }
        }
        if (toIndex == null) {
            return
        }
        // 展示礼物
        val locations = RoomDataCenter.getInstance().seatLocation ?: return
        val location = locations[toIndex] ?: return
        // The end point is the seat's top-left plus half of the width on both axes (33 dp for the
        // host): location (100, 400) and width 150 give (175, 475).
        point[0] = location[0] + (if(toIndex!=-1){wh[0]} else {getDpInt(33)}) / 2
        point[1] = location[1] + (if(toIndex!=-1){wh[0]} else {getDpInt(33)}) / 2
        if (point[0] == 0 && point[1] == 0) {
            getSeatLocation()
            return
        }

        try {
            when {
                // During PK, or with a rival set and PK or punishment under way, and with the PK
                // view not minimised, the point moves to the user's PK seat centre; a match in
                // pkLocationB is applied after one in pkLocationA.
                PkFlag.pking.value == RoomDataCenter.getInstance().pkState?.status || !RoomDataCenter.getInstance().pkState?.rivalId.isNullOrBlank() && (PkFlag.pking.value == RoomDataCenter.getInstance().pkState?.status || PkFlag.punishing.value == RoomDataCenter.getInstance().pkState?.status) -> {
                    if(!(RoomDataCenter.getInstance().isPKMin)){
                        if (RoomDataCenter.getInstance().pkLocationA?.isNotEmpty() == true && !(RoomDataCenter.getInstance().pkLocationA).isNullOrEmpty()) {
                            var inLocation: IntArray?
                            for ((k, v) in RoomDataCenter.getInstance().pkLocationA!!) {
                                if (k == toUserId) {
                                    inLocation = IntArray(2)
                                    inLocation[0] =
                                        v[0] + getDpInt(RoomDataCenter.getInstance().pkSeatWidth) / 2
                                    inLocation[1] =
                                        v[1] + getDpInt(RoomDataCenter.getInstance().pkSeatWidth) / 2
                                    inLocation.let {
                                        point[0] = it[0]
                                        point[1] = it[1]
                                    }
                                    break
                                }
                            }
                        }

                        if (RoomDataCenter.getInstance().pkLocationB?.isNotEmpty() == true && !(RoomDataCenter.getInstance().pkLocationB).isNullOrEmpty()) {
                            var inLocation: IntArray?
                            for ((k, v) in RoomDataCenter.getInstance().pkLocationB!!) {
                                if (k == toUserId) {
                                    inLocation = IntArray(2)
                                    inLocation[0] =
                                        v[0] + getDpInt(RoomDataCenter.getInstance().pkSeatWidth) / 2
                                    inLocation[1] =
                                        v[1] + getDpInt(RoomDataCenter.getInstance().pkSeatWidth) / 2
                                    inLocation.let {
                                        point[0] = it[0]
                                        point[1] = it[1]
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return
        }

        // The bitmap is held by a SoftReference and may already be gone; then nothing is shown.
        val bitmap = resource.get() ?: return
        val gifImageView =
            ImageView(context)
        gifImageView.setImageBitmap(
            bitmap
        )

        gifImageView.layoutParams = FrameLayout.LayoutParams(
            wh[0],wh[1]
        )
        findViewById<FrameLayout>(R.id.giftRouteLayout)?.addView(gifImageView)
        val path = Path()
        val screenwidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        val startX = screenwidth / 2f
        val startY = screenHeight / 2f
        // The path starts at the screen centre.
        path.moveTo(
            startX,
            startY
        )
        // The first control point takes a random x on the side away from the target and the second
        // on the target's side, which bends the curve; their y values sit 75% and 25% of the way
        // back from the target to the start: start y 1000 and target y 200 give 800 and 400.
        val controlX1 =
            randomX(point[0] > startX, screenwidth)
        val controlY1 =
            (startY - point[1]) * 0.75f + point[1]
        val controlX2 =
            randomX(point[0] <= startX, screenwidth)
        val controlY2 =
            (startY - point[1]) * 0.25f + point[1]
        path.cubicTo(
            controlX1, controlY1,
            controlX2, controlY2,
            point[0].toFloat(),
            point[1].toFloat()
        )
        val mPathMeasure = PathMeasure(path, false)
        val currentPosition =
            FloatArray(2)
        // Animates the distance along the path from 0 to its length with accelerate-decelerate
        // timing; each frame centres the view on the point at that distance.
        val valueAnimator =
            ValueAnimator.ofFloat(
                0f,
                mPathMeasure.length
            )
        valueAnimator.duration = 800
        valueAnimator.interpolator =
            AccelerateDecelerateInterpolator()
        valueAnimator.addUpdateListener { animation ->
            onGiftRouteAnimationUpdate(
                mPathMeasure,
                currentPosition,
                gifImageView,
                animation
            )
        }
        valueAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }
            // At the end the image view is removed and cleared.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<FrameLayout>(R.id.giftRouteLayout)?.removeView(gifImageView)
                gifImageView.clear()
            }
            override fun onAnimationCancel(animation: Animator) {

            }
            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        valueAnimator.start()
        // Only the latest route animator is kept, for removeAllViewss to cancel.
        normalGiftAnim = valueAnimator
    }

    /**
     * 清除爆金币到达标准值的view
     */
    override fun clearBurstGoldReachesTheStandardView() {
        // Drops queued gold banners and any banner on screen.
        RoomDataQueueCenter.getInstance().burstGoldsGainViewQueue?.clear()
        findViewById<FrameLayout>(R.id.layout_burst_golds_reaches_the_standard_container)?.removeAllViews()
    }

    init {
        // Runs after the properties declared above are initialised, since Kotlin runs initialisers
        // and init blocks in declaration order.
        initView()
    }

    override fun countUpdate() {
        // Each tick shows the digit for the current count and then lowers it: from 3 it shows 3,
        // 2, 1, and the fourth tick releases the rocket.
        if (rocketCountDownNum > 0) {
            if (rocketCountDownView == null) {
                val view = AppCompatImageView(context)
                val params = FrameLayout.LayoutParams(getDpInt(168), getDpInt(184))
                params.gravity = Gravity.CENTER
                view.layoutParams = params
                view.setImageResource(getNumResource())
                rocketCountDownView = view
                findViewById<FrameLayout>(R.id.rocketCountDownLay)?.removeAllViews()
                findViewById<FrameLayout>(R.id.rocketCountDownLay)?.addView(rocketCountDownView)
            } else {
                // 倒计时视图已存在但已被移出父容器时重新加入
                if (findViewById<FrameLayout>(R.id.rocketCountDownLay)?.childCount == 0) {
                    findViewById<FrameLayout>(R.id.rocketCountDownLay)?.addView(rocketCountDownView)
                }
                rocketCountDownView?.setImageResource(getNumResource())
            }
            rocketCountDownNum--
        } else {
            releaseRocket("countUpdate : rocketCountDownNum is 0", false)
        }
    }

    override fun onStreamerReceive() {
        // New streamers start only when none is showing; otherwise the end of the current one
        // takes them.
        if (!isShowingStreamer) {
            takeStreamer("onStreamerReceive (收到1个新的飘屏动画)")
        }
    }

    override fun onStreamerGiftReceive(chatRoomMessage: RoomMsg) {
        DebugLog.e("MPSPGCMRVUYLWA", "_")
        DebugLog.e("MPSPGCMRVUYLWA", "插入一个【普通礼物】横幅 -->")
        val streamerView = findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)
        // Posted to the view's queue so the insert runs on the UI thread; the attachment is cast
        // to GiftAttachment.
        streamerView?.post {
            findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)?.put(chatRoomMessage.attachment as GiftAttachment)
        }
    }

    // 用户进入特效相关操作
    @Synchronized
    override fun onRoomUserInAnim() {
        DebugLog.e("KXDDPAXOLOMZ", "_")
        DebugLog.e("KXDDPAXOLOMZ", "onRoomUserInAnim --> 需要显示坐骑动画 ： isShowingUserInAnim = " + isShowingUserInAnim)
        // Starts the mount channel only when idle.
        if (!isShowingUserInAnim) {
            takeUserInAnimMsg()
        }
    }

    @Synchronized
    override fun onRoomUserInTheme() {
        val roomThemeUserView = findViewById<RoomThemeUserIntoView>(R.id.themeUserIntoView)
        // Theme entries are taken only when the theme view accepts a new one; one message is taken
        // per call.
        if (roomThemeUserView == null || !roomThemeUserView.canInsert) {
            return
        }
        val msg = RoomDataQueueCenter.getInstance().takeUserInThemeMsg()
        if (msg != null) {
            val themeUserView = findViewById<RoomThemeUserIntoView>(R.id.themeUserIntoView)
            themeUserView?.setData(msg)
        }
    }

    // 用户进入特效相关操作
    @Synchronized
    override fun onSVipInAnim() {
        // Starts the SVIP channel only when idle.
        if (!isShowingSVipInAnim) {
            takeSVipInAnimMsg()
        }
    }

    // 用户进入特效相关操作
    @Synchronized
    override fun onNobilityInAnim() {
        // Starts the nobility channel only when idle.
        if (!isShowingNobilityInAnim) {
            takeNobilityInAnimMsg()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching cancels the streamer guard and unregisters from EventBus; observers and queue
        // state are released by release().
        safetyJob?.cancel()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun release() {
        // Unregisters from EventBus, resets views and state, then removes the top animation, mute
        // and countdown observers registered in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        releaseView()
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
        // Combo gifts go to the combo layout; the attachment is cast to GiftAttachment.
        val comboView = findViewById<RoomComboGiftStreamerLayout>(R.id.comboGiftLay)
        if (comboView != null) {
            val giftAttachment = chatRoomMessage.attachment as GiftAttachment
            comboView.put(giftAttachment)
        }
    }

    override fun onGiftReceive() {
        log("animView onGiftReceive $isShowingGift $isRelease")
        // The flag is set before takeGiftMsg, which does not check it, so a second callback while
        // busy does not start another gift.
        if (!isShowingGift&&!isRelease) {
            isShowingGift =true
            takeGiftMsg()
        }
    }

    override fun onMagicGiftReceive() {
        // Same idle check for magic gifts.
        if (!isShowingMagicGift&&!isRelease) {
            isShowingMagicGift = true
            takeMagicGiftMsg()
        }
    }

    override fun onRedEnvelopeRainReceive() {
        // Same idle check for red envelope rain; the flag is cleared by the finish event.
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
        // Only the rain whose activityId matches is removed; the flag is cleared in any case. The
        // default EventBus thread mode runs this on the posting thread.
        if (redEnvelopeRainView?.activityId == event.activityId) {
            findViewById<FrameLayout>(R.id.layout_burst_anim_container)?.removeView(redEnvelopeRainView)
            redEnvelopeRainView?.end()
            redEnvelopeRainView?.gone()
            redEnvelopeRainView = null
        }
        isShowingRedEnvelopeRain = false
        // The next queued rain plays; with none left and a rain clicked, a result dialog opens, or
        // an empty-result dialog if no results were recorded.
        if (!RoomDataQueueCenter.getInstance().redEnvelopeRainQueue.isEmpty()) {
            takeRedEnvelopeRain()
        } else {
            if (RoomDataCenter.getInstance().isClickedRedEnvelopeRain) {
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
        // Sets the flag before taking, so a second callback while a rocket plays does nothing.
        if (!isShowingRocketAnim&&!isRelease) {
            this.isShowingRocketAnim = true
            takeRocketAnim("onRocketAnimReceive (收到新的火箭动画)")
        }
    }

    override fun showRocketResult(info: WinningUserInfo?) {
        // Only the current user's win with a prize image shows the result view; a null info,
        // another winner or a blank image shows the empty result view.
        if (info != null && UserAccountProvider.instance().userId == info.userId && !info.prizeImage.isNullOrBlank()) { //  如果是自己并且是奖
            val rocketAnimResultLay = findViewById<FrameLayout>(R.id.rocketAnimResultLay)
            if (rocketAnimResultLay != null) {
                val view = RoomRocketResultView(context)
                view.resultData = info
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
        // Burst gifts are loaded only while the burst container holds fewer than 300 children;
        // otherwise the other-burst queue job is cancelled and scheduled again after a delay.
        if ((findViewById<FrameLayout>(R.id.layout_burst_anim_container)?.childCount ?: 0) < 300) {
            try {
                // Glide loads the gift image into BurstGiftTarget, which plays it once ready.
                Glide.with(context).asBitmap()
                        .load(StringUtil.getImageUrl(attachment.animationUrl ?: "", ""))
                        .timeout(60000)
                        .into(BurstGiftTarget(attachment, this))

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
        // A gift rain in progress keeps its own queue moving, so only an idle channel starts here.
        if (isShowRain) {
            return
        }
        takeGiftRainAnim("take gift rain")
    }

    override fun removeAllViewss() {
        // Clears the gift flag and every container, releases the gift view and cancels the latest
        // route animation; other channel flags are left as they are.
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

    /**
     * Runs on the main thread. Each remembered item whose resource name equals the finished
     * download is replayed, but only while its channel flag still says it is playing; more than
     * one channel can match one download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventObj: EventDownloadAnimationSuccess) {
        //动画下载成功
        DebugLog.e("SPDMKFUOIHCU", "_")
        DebugLog.e("SPDMKFUOIHCU", "_")
        DebugLog.e("SPDMKFUOIHCU","RoomAnimView : onEvent : EventDownloadAnimationSuccess (动画下载成功) --> animationName = " + eventObj.animationName + " , animationUrl = " + eventObj.animationUrl)
        rocketAttachment?.also { rocketAttachment ->
            val rocketAnimationUrl = rocketAttachment.rocketAnimationUrl
            // The rocket is matched by the name derived from its URL.
            if(eventObj.animationName == getAnimName(rocketAnimationUrl)){
                DebugLog.e("SPDMKFUOIHCU", "是 【火箭动画】--> isShowingRocketAnim = " + this.isShowingRocketAnim)
                if(isShowingRocketAnim){
                    playRocketAnim("EventDownloadAnimationSuccess (当前正在播放的火箭动画资源下载完成，尝试播放)" , rocketAttachment)
                }
            } else {
                DebugLog.e("SPDMKFUOIHCU", "非当前正在播放的火箭动画资源下载完成 -->")
            }
        }
        sVipInAnimName?.let {
            // SVIP entries are matched by the resource for the user's level; the pending check job
            // is cancelled first.
            if(eventObj.animationName == getAnimName(SVipResProvider.getInRoomSvga(it.svipLevel))){
                sVipInRoomAnimJob?.let { job->
                    job.cancel()
                }
                if(isShowingSVipInAnim){
                    showSVipStreamer(it)
                }
            }
        }
        playingGiftAttachment?.let {
            // Gifts match by giftAnim, and the lucky gift's single animation also goes through
            // here because playingGiftAttachment was replaced.
            if (eventObj.animationName == it.giftAnim) {
                ensureJob?.let { job -> job.cancel() }
                log("动画下载完成")
                if(isShowingGift) {
                    playAnimation(
                        it.giftAnim?:"",
                        it.giftAnimUrl?:"",
                        it.toUserId,
                        it.fromUserHeadImg,
                        it.toUserHeadImg,
                        it.fromNickName,
                        it.toNickName
                    )
                }
            }
        }
        playingGurBanAttachment?.let {
            if (eventObj.animationName == it.animationName
            ){
                if(isShowingGift) {
                    playGurBanAnimation(it)
                }
            }
        }
        playingGroupGiftAttachment?.let {
            if (eventObj.animationName == it.giftAnim) {
                groupJob?.let { job -> job.cancel() }
                log("幸运礼物动画下载完成")
                if(isShowingGift){
                    playGiftGroupAnim(it)
                }
            }
        }
        playingMagicEntity?.let {
            if (eventObj.animationName == it.magicId) {
                magicJob?.let { job -> job.cancel() }
                log("魔法动画下载完成")
                if (isShowingMagicGift) playMagicGiftAnim(it)
            }
        }
        playingMount?.let {
            if (eventObj.animationName == it.mountId){
                mountJob?.let { job -> job.cancel() }
                log("坐骑动画下载完成")
                if (isShowingUserInAnim) playUserInAnim(it)
            }
        }
        // The streamer resource name is chosen the same way as in showStreamer, so the comparison
        // matches the file that was queued.
        playingStreamerAttachment?.let { attachment ->

            val svgaBg = when (attachment) {
                is ChatSVipLevelChangeStreamerAttachment -> {
                    attachment.svgaBgNew ?: ""
                }
                is ChatRedEnvelopeRainStreamerAttachment -> {
                    attachment.svgaBgNew ?: ""
                }
                else -> {
                    if(attachment.svgaBgNew.isNullOrBlank()){
                        attachment.svgaBg?: ""
                    } else {
                        attachment.svgaBgNew?: ""
                    }
                }
            }
            if (eventObj.animationName == svgaBg ) {
                streamerJob?.let { job -> job.cancel() }
                if(isShowingStreamer) {
                    showStreamer("EventDownloadAnimationSuccess (当前需要播放的飘屏动画资源下载完成，尝试播放)" , attachment)
                }
            }
        }
    }

    @Subscribe
    fun onEvent(roomStreamerFix: EventRoomStreamerFix) {
        // Forces the streamer channel idle and takes the next streamer.
        val layout_streamer = findViewById<FrameLayout>(R.id.layout_streamer)
        layout_streamer?.removeAllViews()
        isShowingStreamer = false
        takeStreamer("收到 EventRoomStreamerFix 事件")
    }

    @Subscribe
    fun onEvent(e: EventRoomLevelUpdate) {
        try {
            // Plays the upgrade animation for the current room level; any error is ignored.
            val level = RoomDataCenter.getInstance().roomLevel
            val widget = findViewById<SVGAImageView>(R.id.roomLevelUpgrade)
            SVGADispatcher.getInstance().loadRoomLevelUpgradeAnim(widget, level)
        } catch (e: Exception) {
        }
    }

    private fun getNumResource(): Int {
        // Looks up the mipmap named ic_num_ plus the count, so count 7 gives ic_num_7;
        // getIdentifier returns 0 when no such resource exists, and 0 is also returned with no
        // activity.
        val context = RoomDataCenter.getInstance().controller.mContext
            ?.get()
            ?.resources
        return context?.getIdentifier("ic_num_$rocketCountDownNum", "mipmap", "com.bribemex.kisslive") ?: 0
    }

    fun resetRoomStreamer() {

        // Restores the streamer container's alpha, offset and visibility on the next frame, then
        // takes the next streamer; takeStreamer returns at once if one is still marked as showing.
        val fl = findViewById<FrameLayout>(R.id.layout_streamer) ?: return

        fl.post{
            fl.alpha = 1f
            fl.translationY = 0f
            fl.visibility = View.VISIBLE
            takeStreamer("清理飘屏资源")
        }

    }

    private fun setMountAnimListener(animView: BaseAnimationView?) {
        // Mount animations get their own callback, holding the view and this overlay.
        animView?.setCallBack(MountAnimCallback(animView, this))
    }

    override fun onMute(isMute: Boolean) {
        // Muting stops any animation sound now; unmuting does not restart it.
        if (isMute) stopAudioPlayer()
    }

}
