package com.bribemex.kisslive.room.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MagicGiftEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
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
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.NobilityStreamerView
import com.bribemex.kisslive.ui.view.RoomStreamerView
import com.bribemex.kisslive.ui.view.SVipInAnimView
import com.bribemex.kisslive.ui.widget.ChatRoomLuckyGiftLayout
import com.bribemex.kisslive.ui.widget.RedEnvelopeRainLayout
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.getCpHeadMap
import com.opensource.svgaplayer.SVGAImageView
import com.orient.tea.barragephoto.adapter.BarrageAdapter
import com.orient.tea.barragephoto.ui.BarrageView
import java.lang.ref.SoftReference
import kotlinx.coroutines.Job

class RoomAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), RoomTopAnimListener, RoomMuteListener,
    RoomCountDownController.RoomCountDownListener {

    private var audioPlayer: Array<Any?> = arrayOf()


    // 通知飘屏
    private var barrageAdapter: BarrageAdapter<BarrageData>? = null

    /*用户礼物队列*/
    internal var isShowingGift: Boolean = false
    private var playingGiftAttachment: GiftAttachment? = null/*正在播放的礼物*/
    private var giftAnimView: BaseAnimationView? = null/*礼物动画*/

    /*用户礼物队列*/
    private var isShowingMagicGift = false
    private var playingMagicEntity: MagicGiftEntity? = null/*正在播放的礼物*/
    private var magicGiftAnimView: SVGAImageView? = null/*礼物动画*/


    private var luckyGiftView: ChatRoomLuckyGiftLayout? = null

    /*用户坐骑队列*/
    @JvmField
    internal var isShowingUserInAnim: Boolean = false
    private var playingMount: RoomUser? = null/*正在播放的坐骑*/
    private var userInAnimView: BaseAnimationView? = null/*坐骑动画*/

    /*火箭队列*/
    internal var isShowingRocketAnim: Boolean = false
    private var rocketAnimView: BaseAnimationView? = null/*火箭动画*/
    private var rocketCountDownView: AppCompatImageView? = null
    internal var rocketAttachment: RoomRocketAttachment? = null
    private var isShowingRedEnvelopeRain = false
    private var redEnvelopeRainView: RedEnvelopeRainLayout? = null

    /*用户游艇队列*/
    @JvmField
    internal var isShowingStreamer: Boolean = false
    private var playingStreamerAttachment: RoomStreamerAttachment? = null
    private var nobilityStreamer: NobilityStreamerView? = null
    private var sVipInRoomAnimJob: Job? = null
    private var sVipInAnimView: SVipInAnimView? = null
    private var sVipInAnimName: RoomUser? = null

    /**
     * 奖池弹窗
     */
    internal var isShowBurstGoldReachesTheStandardView = false

    //礼物队列绑定数据实体类
    private var playingGroupGiftAttachment: GiftGroupAttachment? = null//正在播放的礼物

    /**
     * 房管禁言动画实体
     */
    private var playingGurBanAttachment: ChatGurBanAnimationAttachment? = null

    /*用户游艇队列*/
    private var isShowingNobilityInAnim: Boolean = false
    /**
     * The pending fallback timer for the nobility entry. It is replaced on each show.
     */
    private var safeNobilityJob: Job? = null
    /*svip队列*/
    internal var isShowingSVipInAnim: Boolean = false
    /**
     * The pending fallback timer for the SVIP entry. It is replaced on each show.
     */
    private var safeSVipJob: Job? = null

    private var isRelease = false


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
        // The previous mount view is released before a new one is loaded, so at most one mount
        // animation holds resources.
        userInAnimView?.release()
        userInAnimView = null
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

        // When loadMountView returns null, nothing is attached and no listener is set.
        if (userInAnimView != null) {
            setMountAnimListener(userInAnimView!!)
            findViewById<FrameLayout>(R.id.layout_anim_attire_mount).addView(userInAnimView?.animView)
        }
    }

    /*************************************************火箭工具 START*****************************************************/
    private fun randomX(left: Boolean, width: Int): Float {
        // Picks an x in the outer quarter of the width, left or right. For width 400, left gives
        // 0..100 and right gives 300..400. Integer division rounds down, so width 10 gives 0..2
        // and 6..10, and width 0 gives 0 on both sides.
        return when (left) {
            true -> {
                (0..(width / 4)).random().toFloat()
            }
            false -> {
                ((width / 4) * 3..width).random().toFloat()
            }
        }
    }

    /**
     * Clears the rocket state before the views, so a new rocket attachment is not treated as
     * already showing.
     */
    private fun releaseRocket(reason: String, isFinished: Boolean) {
        isShowingRocketAnim = false
        rocketAttachment = null
        rocketCountDownView = null
        rocketAnimView?.release()
        rocketAnimView = null
        findViewById<FrameLayout>(R.id.rocketAnimLay)?.removeAllViews()
        findViewById<FrameLayout>(R.id.rocketCountDownLay)?.removeAllViews()
        // The result layer is kept unless the rocket has finished, so a result can stay visible
        // after the animation is torn down.
        if (isFinished) {
            findViewById<FrameLayout>(R.id.rocketAnimResultLay)?.removeAllViews()
        }
    }
    /*************************************************火箭工具 END*****************************************************/


    private fun releaseView() {
        // Removes child views and stops the barrage, then resets every queue flag and playing
        // entity so a reused view starts idle.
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
        // The SVGA view is stopped with clearing and its video item is dropped before the
        // reference is released.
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

        // Passes finished = true so teardown also clears the rocket result layer.
        releaseRocket("releaseView", true)
    }

    /**
     * Works on the view passed in, not this. The container is emptied and the flag cleared before
     * takeStreamer, so the next streamer can start. Exceptions are swallowed so this recovery path
     * never throws.
     */
    private fun resetRoomStreamer(animView: RoomAnimView) {
        try {
            animView.findViewById<FrameLayout>(R.id.layout_streamer)?.removeAllViews()
            animView.isShowingStreamer = false
            animView.takeStreamer("startSafetyJob (保护机制)")
        } catch (e: Exception) {
        }
    }


    /*************************************************打赏礼物动画 START**********************************************************/


    private fun setGiftAnimListener(giftAnimView: BaseAnimationView?, animName: String?) {
        // Any view other than the rocket view counts as an SVIP animation, including a null view
        // when no rocket view exists.
        val isSVipAnim = giftAnimView != rocketAnimView
        // Each new gift callback starts with a single empty audio slot.
        audioPlayer = arrayOf(null)
        giftAnimView?.setCallBack(
            GiftAnimCallBack(
                animName,
                isSVipAnim,
                this,
                giftAnimView
            )
        )
    }

    /*************************************************打赏礼物动画 END**********************************************************/

    /**
     * 贵族游艇进场动画
     */
    private fun showNobilityStreamer(user: RoomUser) {
        val nobilityStreamLay = R.id.nobilityStreamLay
        findViewById<LinearLayout>(nobilityStreamLay)?.removeAllViews()
        // One NobilityStreamerView is reused. The container is emptied before it is added again,
        // so it never has two parents.
        if (nobilityStreamer == null) {
            nobilityStreamer = NobilityStreamerView(context)
        }
        nobilityStreamer?.show(
            user.nickName ?: "",
            user.nobility,
            object : NobilityStreamerView.DismissListener {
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
        // Fallback for a dismiss that never arrives: after 5500 ms it does the same cleanup as
        // onDismiss so the nobility queue keeps moving. No timer is set when the context or its
        // lifecycle scope is null.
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
        val url = SVipResProvider.getInRoomSvga(sVipInAnimName.svipLevel)
        if (!url.isBlank()) {

            val animName = url.getAnimName()

            // When the SVGA file is not cached yet, it is queued for download and the availability
            // check runs again; nothing is shown and isShowingSVipInAnim is left as it is.
            if (!AnimationDownloader.checkDownload(animName)) {
                AnimationDownloader.getInstance().addToDownloadList(animName, url)
                checkSVipInRoomAnimation()
                return
            }

            findViewById<LinearLayout>(R.id.sVipInAnimLay)?.removeAllViews()
            // The SVIP view is reused the same way, after the container is emptied.
            if (sVipInAnimView == null) {
                sVipInAnimView = SVipInAnimView(context)
            }
            sVipInAnimView?.show(
                sVipInAnimName.nickName ?: "",
                animName,
                SoftReference(object : RoomStreamerView.EndListener {
                    override fun onEnd() {
                        // The running entry job is stopped so it cannot act after the animation
                        // has ended.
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
            // Cancelling the old timer first keeps one fallback pending at a time. 5500 ms after
            // the start it clears the layer, drops the flag and takes the next SVIP entry even if
            // onEnd never fires. No timer is set when the context or its lifecycle scope is null.
            safeSVipJob = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let {
                CoroutinesUtil.launchMainDelay(
                    it,
                    { sVipInRoomAnimJob?.cancel();findViewById<LinearLayout>(R.id.sVipInAnimLay)?.removeAllViews();isShowingSVipInAnim = false; takeSVipInAnimMsg() },
                    5500L
                )
            }
        }

    }

}
