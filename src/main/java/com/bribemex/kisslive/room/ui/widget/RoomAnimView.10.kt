package com.bribemex.kisslive.room.ui.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventRoomLevelUpdate
import com.bribemex.kisslive.eventbus.EventRoomStreamerFix
import com.bribemex.kisslive.model.MagicGiftEntity
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.log
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomAnimView : RelativeLayout, RoomTopAnimListener, RoomCountDownController.RoomCountDownListener, RoomMuteListener {

    private var ensureJob: Job? = null
    private var groupJob: Job? = null
    var isShowingGift = false
    var isShowingMagicGift = false
    var isShowingRocketAnim = false
    var isShowingSVipInAnim = false
    var isShowingStreamer = false
    var isShowingUserInAnim = false
    private var magicJob: Job? = null
    private var mountJob: Job? = null
    private var playingGiftAttachment: GiftAttachment? = null
    private var playingGroupGiftAttachment: GiftGroupAttachment? = null
    private var playingGurBanAttachment: ChatGurBanAnimationAttachment? = null
    private var playingMagicEntity: MagicGiftEntity? = null
    private var playingMount: RoomUser? = null
    private var playingStreamerAttachment: RoomStreamerAttachment? = null
    var rocketAttachment: RoomRocketAttachment? = null
    private var rocketCountDownNum = 0
    private var sVipInAnimName: RoomUser? = null
    private var sVipInRoomAnimJob: Job? = null
    private var streamerJob: Job? = null
    var audioPlayer: Array<Any> = emptyArray()
        private set

    /**
     * Runs on the main thread. Several branches below can fire for one download, since each
     * pending item is checked on its own. Each branch replays only when its isShowing flag is
     * still set, so a download that finishes after its animation ended does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventObj: EventDownloadAnimationSuccess) {
        //动画下载成功
        DebugLog.e("SPDMKFUOIHCU", "_")
        DebugLog.e("SPDMKFUOIHCU", "_")
        DebugLog.e("SPDMKFUOIHCU","RoomAnimView : onEvent : EventDownloadAnimationSuccess (动画下载成功) --> animationName = " + eventObj.animationName + " , animationUrl = " + eventObj.animationUrl)
        rocketAttachment?.let { rocketAttachment ->
            val rocketAnimationUrl = rocketAttachment.rocketAnimationUrl
            // The rocket is matched by the name derived from its URL, while gifts, group gifts,
            // magic gifts and mounts compare the raw name field directly.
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
            if(eventObj.animationName == getAnimName(SVipResProvider.getInRoomSvga(it.svipLevel))){
                // The pending job is cancelled even when the SVip entrance is no longer showing.
                sVipInRoomAnimJob?.let { job->
                    job.cancel()
                }
                if(isShowingSVipInAnim){
                    showSVipStreamer(it)
                }
            }
        }
        playingGiftAttachment?.let {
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
                // Cancelling the pending job before replaying keeps it from acting on a streamer
                // that has already been started here.
                streamerJob?.let { job -> job.cancel() }
                if(isShowingStreamer) {
                    showStreamer("EventDownloadAnimationSuccess (当前需要播放的飘屏动画资源下载完成，尝试播放)" , attachment)
                }
            }
        }
    }

    /**
     * Without a thread mode, EventBus delivers this on the posting thread.
     */
    @Subscribe
    fun onEvent(roomStreamerFix: EventRoomStreamerFix) {
        // The old views and the showing flag are cleared before the next streamer is taken, so it
        // starts in an empty layout.
        val layout_streamer = findViewById<FrameLayout>(R.id.layout_streamer)
        layout_streamer?.removeAllViews()
        isShowingStreamer = false
        takeStreamer("收到 EventRoomStreamerFix 事件")
    }

    @Subscribe
    fun onEvent(e: EventRoomLevelUpdate) {
        // Any failure while loading the upgrade animation is swallowed, so a missing view or level
        // never crashes the room.
        try {
            val level = RoomDataCenter.getInstance().roomLevel
            val widget = findViewById<SVGAImageView>(R.id.roomLevelUpgrade)
            SVGADispatcher.getInstance().loadRoomLevelUpgradeAnim(widget, level)
        } catch (e: Exception) {
        }
    }


    private fun getNumResource(): Int {
        val context = RoomDataCenter.getInstance().controller.mContext
            ?.get()
            ?.resources
        // For example, rocketCountDownNum = 3 looks up mipmap "ic_num_3" in the fixed package. The
        // result is 0 when there is no context or no such resource.
        return context?.getIdentifier("ic_num_$rocketCountDownNum", "mipmap", "com.bribemex.kisslive") ?: 0
    }

    fun resetRoomStreamer() {

        // Does nothing when the layout is missing.
        val fl = findViewById<FrameLayout>(R.id.layout_streamer) ?: return

        // Posted so the reset runs after pending work on the view queue. Alpha and translation are
        // restored so the next streamer does not start faded or shifted.
        fl.post{
            fl.alpha = 1f
            fl.translationY = 0f
            fl.visibility = View.GONE
            takeStreamer("清理飘屏资源")
        }

    }

    private fun setMountAnimListener(animView: BaseAnimationView?) {
        // A null view gets no callback.
        animView?.setCallBack(MountAnimCallBack(animView, this))
    }

    override fun onMute(isMute: Boolean) {
        // Unmuting does not restart the audio player.
        if (isMute) stopAudioPlayer()
    }

}
