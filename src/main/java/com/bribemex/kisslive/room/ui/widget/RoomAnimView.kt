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

class RoomAnimView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr),
    RoomTopAnimListener /* RoomTopAnimListener 房间顶部动画监听器 */, RoomMuteListener /* RoomMuteListener 房间静音监听器 */,
    RoomCountDownController.RoomCountDownListener {

    private var barrageAdapter: BarrageAdapter<BarrageData>? = null

    private var streamer: RoomStreamerView? = null
    private var nobilityStreamer: NobilityStreamerView? = null
    private var giftAnimView: BaseAnimationView? = null
    private var giftGurBanAnimView: BaseAnimationView? = null
    private var magicGiftAnimView: SVGAImageView? = null
    private var luckyGiftView: ChatRoomLuckyGiftLayout? = null
    private var redEnvelopeRainView: RedEnvelopeRainLayout? = null
    private var userInAnimView: BaseAnimationView? = null
    private var sVipInAnimView: SVipInAnimView? = null
    private var rocketCountDownView: AppCompatImageView? = null
    private var rocketAnimView: BaseAnimationView? = null


    private var rocketCountDownNum = 0
    /**
     * 10 * 1000L = 10000 ms. All five fallback timeouts share this value.
     */
    private var ensuretDelay: Long = 10 * 1000L

    private var safetyJob: Job? = null
    private var ensureJob: Job? = null
    private var streamerJob: Job? = null
    private var groupJob: Job? = null
    private var magicJob: Job? = null
    private var mountJob: Job? = null
    private var sVipInRoomAnimJob: Job? = null
    private var safeSVipJob: Job? = null
    private var safeNobilityJob: Job? = null

    private var isRelease = false

    private var sVipInAnimName: RoomUser? = null

    private var isShowRain = false
    private var playingStreamerAttachment: RoomStreamerAttachment? = null
    private var playingGiftAttachment: GiftAttachment? = null
    private var playingGroupGiftAttachment: GiftGroupAttachment? = null
    private var playingMount: RoomUser? = null
    private var playingMagicEntity: MagicGiftEntity? = null
    private var playingGurBanAttachment: ChatGurBanAnimationAttachment? = null

    private var isShowingRedEnvelopeRain = false

    private var normalGiftAnim: Animator? = null

    var rocketAttachment: RoomRocketAttachment? = null

    private var isShowingNobilityInAnim = false

    private var isShowBurstGoldReachesTheStandardView = false
    private var isShowingGift = false
    private var isShowingMagicGift = false
    private var isShowingRocketAnim = false
    private var isShowingSVipInAnim = false
    private var isShowingStreamer = false
    private var isShowingUserInAnim = false

    private var audioPlayer: Array<Any> = arrayOf()

    /**
     * Schedules a fallback timeout for the current gift animation. Cancelling the previous job
     * first keeps only one pending timeout, so each call pushes the deadline back by ensuretDelay.
     */
    private fun checkAnimation() {
        ensureJob?.cancel()
        // If the controller context or its weak reference is gone, no job is launched, ensureJob
        // becomes null and no timeout runs. The lifecycle scope cancels the job when that owner is
        // destroyed.
        ensureJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            // The wait runs on IO, but the update touches views, so it must switch back to Main.
            withContext(Dispatchers.Main) {
                checkAnimationUpdate()
            }
        }
    }

    /**
     * Same cancel-then-reschedule timeout as checkAnimation, kept separately so group gifts don't
     * reset the single-gift deadline.
     */
    private fun checkGroupAnimation() {
        groupJob?.cancel()
        groupJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                groupAnimationUpdate()
            }
        }
    }

    /**
     * Separate timeout for magic gifts, independent of the other animation timeouts.
     */
    private fun checkMagicAnimation() {
        magicJob?.cancel()
        magicJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                magicAnimationUpdate()
            }
            log("三秒后魔法礼物停止")
        }
    }

    private fun checkMountAnimation() {
        mountJob?.cancel()
        mountJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                mountAnimationUpdate()
            }
        }
    }

    private fun checkSVipInRoomAnimation() {
        sVipInRoomAnimJob?.cancel()
        sVipInRoomAnimJob = RoomDataCenter.instance.controller.mContext?.get()?.lifecycleScope?.launchIO {
            delay(ensuretDelay)
            withContext(Dispatchers.Main) {
                sVipInRoomAnimationUpdate()
            }
        }
    }

    companion object {
        private fun onGiftRouteAnimationUpdate(
            pathMeasure: PathMeasure,
            pos: FloatArray,
            burstGiftView: ImageView,
            animation: ValueAnimator
        ) {
            // animatedValue must be a Float holding a distance along the path; any other type
            // throws ClassCastException. PathMeasure clamps it to 0..getLength().
            val value: Float = animation.animatedValue as Float
            pathMeasure.getPosTan(value, pos, null)//根据路径上的距离获取位置坐标
            // Centers the view on the path point, not its top-left corner. For example, pos (300,
            // 500) with a 100×80 view gives x = 250, y = 460. Width and height are Ints, so an odd
            // size halves with rounding down (101 gives 50).
            burstGiftView.x = pos[0] - burstGiftView.width / 2
            burstGiftView.y = pos[1] - burstGiftView.height / 2
        }
    }
}
