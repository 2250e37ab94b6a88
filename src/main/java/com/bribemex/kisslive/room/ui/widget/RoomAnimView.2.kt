package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.checkGroupId
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.BarrageData
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.dpInt
import com.orient.tea.barragephoto.adapter.BarrageAdapter
import com.orient.tea.barragephoto.ui.BarrageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class RoomAnimView : RelativeLayout, RoomTopAnimListener, RoomMuteListener, RoomCountDownController.RoomCountDownListener {

    private var giftAnimView: BaseAnimationView? = null
    private var streamerJob: Job? = null

    // Cancels the pending job and re-checks the animations after ensuretDelay
    private fun checkStreamerAnimation() {
        // Cancelling first keeps only one delayed check pending, so repeated calls restart the
        // 10-second wait instead of stacking checks.
        streamerJob?.cancel()
        // If the context reference is cleared or has no lifecycle scope, no check is scheduled and
        // streamerJob becomes null. A job launched in lifecycleScope is cancelled when that
        // lifecycle is destroyed.
        streamerJob = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let {
            CoroutinesUtil.launchIO(it) {
                delay(ensuretDelay)
                // The delay runs off the main thread, but checkAnimation touches views, so it is
                // switched back to Main.
                withContext(Dispatchers.Main) {
                    checkAnimation()
                }
            }
        }
    }

    // Asks the seat and top-info listeners to report their locations
    private fun getSeatLocation() {
        for (listener in RoomDataObserver.getInstance().seatDataListener) {
            listener.getLocation()
        }
        for (listener in RoomDataObserver.getInstance().roomTopInfoListener) {
            listener.getLocation()
        }
    }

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
        // Glide.with throws on a destroyed activity, so loading stops here.
        if (AppUtil.checkActivityDestroy(context)) {
            return
        }
        // Only synchronous exceptions are caught here. A failed or timed-out load never reaches
        // onResourceReady, so no mount animation plays for it.
        try {
            // Loads the same sized URL as the one logged above. The timeout is 60000 ms, which is
            // 60 seconds.
            Glide.with(context).asBitmap().load(StringUtil.getImageUrl(headImg, "_100x100_50_100", false)).timeout(60000)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        DebugLog.e("KXDDPAXOLOMZ", "_")
                        DebugLog.e("KXDDPAXOLOMZ", "playUserInMountAnim : onResourceReady -->")
                        playUserInMountAnim(dressId, animationType, inRoomColor, nickNameColor, nickName, vip, resource, headImg, userId)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The wait before rechecking animations, in milliseconds (10 seconds).
     */
    private var ensuretDelay = 10000L

    private fun initView() {
        inflate(context, R.layout.layout_room_anim, this)
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        }
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        RoomDataObserver.getInstance().registerTopAnimObserver(this, true)
        RoomDataObserver.getInstance().registerRoomMuteObserver(this, true)
        RoomCountDownController.getInstance().registerObserver(this)
        initBarrage()
    }

    private fun onStreamerGiftReceiveLambda0(chatRoomMessage: RoomMsg, owner: RoomAnimView) {
        // The cast throws if the attachment is not a GiftAttachment. It is only reached for
        // messages that pass checkGroupId.
        if (checkGroupId(chatRoomMessage.groupId)) {
            var data = chatRoomMessage.attachment as GiftAttachment
            var view = owner.findViewById<RoomGiftStreamerLayout>(R.id.streamerLay)
            view?.put(data)
        }
    }

    private var isShowingGift: Boolean = false

    private fun playAnimation(
        flyPicUrl: String?,
        fileUrl: String?,
        sendNickName: String?,
        receiveUserId: String?,
        receiveNickName: String?,
        receiveHeadPic: String?,
        modelFrameworkType: String?
    ) {
        // The previous animation is released before a new one is loaded, so only one is held.
        giftAnimView?.release()
        if (!TextUtils.isEmpty(flyPicUrl)) {
            var roomDataCenter = RoomDataCenter.getInstance()
            var isMute = roomDataCenter.controller.muteAll
            // Gift sound is muted when the room is muted, the gift sound switch is off, or video
            // mode is open.
            var muteSwitch = (isMute || !VCRTurnOffSoundAnimManage.getPlayGiftSoundSwitch() || VCRVideoModeManage.isVideoModeOpen())
            // flyPicUrl is non-null here because the isEmpty check above passed.
            val loadBaseAnimView = SVGADispatcher.getInstance().loadBaseAnimView(roomDataCenter.controller.mContext?.get(), flyPicUrl!!, receiveUserId, receiveNickName, receiveHeadPic, modelFrameworkType, muteSwitch)
            giftAnimView = loadBaseAnimView
        }
        if (giftAnimView != null) {
            var anim_view = findViewById<FrameLayout>(R.id.layout_anim_container)
            // The container is cleared so only one gift animation is shown at a time.
            anim_view.removeAllViews()
            //VCR里面的东西，关闭了就不播
            if (!VCRTurnOffSoundAnimManage.getPlayGiftAnimationSwitch()) {
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e("AUHILKCVNTSM", "【常规礼物】用户关闭了【礼物动效】开关，不展示【礼物动画】--> 返回 -->")
                // With animations switched off, the view is dropped and the next gift message is
                // taken at once, so the queue keeps moving.
                giftAnimView?.release()
                giftAnimView = null
                isShowingGift = false
                takeGiftMsg()
                return
            } else {
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e("AUHILKCVNTSM", "开始播放【礼物动画】 -->")
            }
            findViewById<ViewGroup>(R.id.layout_anim_container).addView(giftAnimView?.animView)
            setGiftAnimListener(giftAnimView, flyPicUrl ?: "")
        } else {
            // With no animation view, the files are queued for download and the animations are
            // checked again.
            AnimationDownloader.getInstance().addToDownloadList(flyPicUrl ?: "", fileUrl ?: "")
            checkAnimation()
        }
    }

    fun hideGiftAnim(view: BaseAnimationView?, autoTake: Boolean) {
        // Fades from fully opaque to transparent over 500 ms.
        val animator = ObjectAnimator.ofFloat(view?.animView, "alpha", 1f, 0f)
        try {
            animator.duration = 500
        } catch (e: Exception) {
            e.printStackTrace()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // Cleanup runs on the main thread and is skipped if the activity has been
                // destroyed.
                ViewUtil.getMainHandler().post {
                    if (AppUtil.checkActivityDestroy(context)) return@post
                    giftAnimView?.release()
                    giftAnimView = null
                    // With autoTake false, the container keeps its views and no next message is
                    // taken.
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
        // Start is posted so the animator runs on the main thread, whichever thread calls this.
        ViewUtil.getMainHandler().post {
            animator.start()
        }
    }

    private var barrageAdapter: BarrageAdapter<BarrageData>? = null

    private fun initBarrage() {
        val options = BarrageView.Options()
            .setGravity(7)
            .setInterval(50)
            .setSpeed(240, 30)
            .setModel(1)
            .setRepeat(1)
            .setClick(false)
        findViewById<BarrageView>(R.id.barrage)?.setOptions(options)
        findViewById<BarrageView>(R.id.barrage)?.setBarrageDistance(17.dpInt)
        barrageAdapter = object : BarrageAdapter<BarrageData>(null, context) {
            override fun getItemLayout(barrageData: BarrageData): Int {
                // Types 1, 2 and 3 map to the text, emoji and multi-emoji layouts. Any other value
                // falls back to the unknown layout.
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

            override fun onCreateViewHolder(root: View, itemLayout: Int): BarrageAdapter.BarrageViewHolder<BarrageData> {
                // This must stay in step with getItemLayout. Any layout not matched here gets the
                // unknown holder.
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
}
