package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.BarrageData
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.orient.tea.barragephoto.adapter.BarrageAdapter
import java.lang.ref.SoftReference

class RoomAnimView : RelativeLayout, RoomTopAnimListener, RoomMuteListener,
    RoomCountDownController.RoomCountDownListener {

    private var barrageAdapter: BarrageAdapter<BarrageData>? = null

    //正常礼物动画对象
    private var normalGiftAnim: Animator? = null
    //是否正在显示火箭动画
    private var isShowingRocketAnim = false
    //是否已释放
    private var isRelease = false
    //是否正在显示VIP进场动画
    private var isShowingSVipInAnim = false
    //是否正在显示飘屏动画
    private var isShowingStreamer = false
    //是否正在显示进场动画
    private var isShowingUserInAnim = false

    override fun addBarrage(msg: RoomMsg) {
        // Messages arriving before an adapter is set are dropped.
        if (barrageAdapter == null) return
        val barrageData = BarrageData()
        barrageData.role = msg.role
        barrageData.nick = msg.nickName
        // itemType 4 is text, filtered before display. itemType 2 with an EmojiAttachment is
        // messageType 3 when resultMore is non-empty, otherwise 2. Other types are added with
        // default fields.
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
        // A rocket plays only while its container exists, the view is not released and
        // noSudGameShowAnim is set. An empty queue releases the rocket slot.
        if (findViewById<FrameLayout>(R.id.rocketAnimLay) != null && context != null && !isRelease && RoomDataCenter.getInstance().noSudGameShowAnim) {
            val rocketAttachment = RoomDataQueueCenter.getInstance().takeRocketAnim()
            if (rocketAttachment == null) { //无消息时
                DebugLog.e("SPDMKFUOIHCU", "火箭动画队列已空 ！！！")
                DebugLog.e("SPDMKFUOIHCU", "_")
                DebugLog.e("SPDMKFUOIHCU", "_")
                releaseRocket("takeRocketAnim : attachment is null", false)
            } else {
                playRocketAnim("takeRocketAnim (从火箭队列中取出一个新的待播的火箭动画)", rocketAttachment)
            }
            return
        }
        DebugLog.e("SPDMKFUOIHCU", "直接返回，不需要再重新 takeRocketAnim ！！！")
        // Clearing the flag lets a later call retry once the conditions allow.
        isShowingRocketAnim = false
    }


    /**
     * 获取下一个可以播放的【VIP动画】
     */
    @Synchronized
    private fun takeSVipInAnimMsg() {
        // The flag plus @Synchronized keep at most one VIP entrance playing. It is set before
        // playing so calls arriving meanwhile return early.
        if (isShowingSVipInAnim) return
        if (findViewById<LinearLayout>(R.id.sVipInAnimLay) == null || context == null) {
            isShowingSVipInAnim = false
            return
        }
        val chatRoomMessage = RoomDataQueueCenter.getInstance().takeSVipInAnimMsg()
        if (chatRoomMessage == null) { //无消息时
            // Queue drained: clear leftover views and free the slot for the next message.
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
    private fun takeStreamer(from: String) {
        DebugLog.e("LGMUZJFJCFUV", "_")
        DebugLog.e("LGMUZJFJCFUV", "takeStreamer (取下一个可以播放的飘屏动画) --> from = $from")
        // At most one streamer at a time. The flag stays set until the queue is found empty.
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
            isShowingStreamer = true
            showStreamer("takeStreamer (从飘屏队列中取出一个新的待播的飘屏动画)", streamerAttachment)
        }
    }

    /**
     * 获取下一个可以播放的【进场动画】
     */
    @Synchronized
    private fun takeUserInAnimMsg() {
        // Same one-at-a-time rule as the other queues.
        if (isShowingUserInAnim) {
            return
        }
        if (findViewById<FrameLayout>(R.id.layout_anim_attire_mount) == null || context == null) {
            isShowingUserInAnim = false
            return
        }
        val chatRoomMessage = RoomDataQueueCenter.getInstance().takeUserInAnimMsg()
        if (chatRoomMessage == null) { //无消息时
            // When the queue is empty the animation view is released before its container is
            // cleared.
            giftAnimView?.release()
            giftAnimView = null
            findViewById<FrameLayout>(R.id.layout_anim_attire_mount).removeAllViews()
            isShowingUserInAnim = false
        } else {
            isShowingUserInAnim = true
            playUserInAnim(chatRoomMessage)
        }
    }

    private var giftAnimView: BaseAnimationView? = null

    /**
     * 添加礼物从屏幕中心飞向目标麦位的动画
     */
    override fun addGiftRoute(resource: SoftReference<Bitmap>, toUserId: String) {
        if (findViewById<FrameLayout>(R.id.giftRouteLayout) == null || context == null) return
        val point = IntArray(2)

        // Icon size: a seated user takes the entry for their seatNum, then the entry under -1,
        // then 50dp square. Anyone else takes the -1 entry or 33dp.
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

        // Only seated users and the room manager (index -1) can be targets. For any other user no
        // animation is shown.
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
        // Target is the seat centre: its location plus half of wh[0], or half of 33dp for index
        // -1. For example, location (100,200) with wh[0]=150 gives (175,275).
        point[0] = location[0] + (if(toIndex!=-1){wh[0]} else {getDpInt(33)}) / 2
        point[1] = location[1] + (if(toIndex!=-1){wh[0]} else {getDpInt(33)}) / 2
        // A (0,0) centre means seat positions have not been measured yet. Request them and drop
        // this gift rather than fly it to the top-left corner.
        if (point[0] == 0 && point[1] == 0) {
            getSeatLocation()
            return
        }

        try {
            when {
                // During PK, the target point is replaced by the user's centre in the PK layout,
                // unless the PK view is minimised. Lookup in pkLocationB runs after pkLocationA,
                // so B wins if both hold the user.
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
            // Any failure while reading PK state drops this gift animation.
            return
        }

        // The bitmap is only softly held and may already be reclaimed, in which case nothing is
        // added.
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
        // Every flight starts at the screen centre.
        val startX = screenwidth / 2f
        val startY = screenHeight / 2f
        path.moveTo(
            startX,
            startY
        )
        val controlX1 =
            randomX(point[0] > startX, screenwidth)
        val controlY1 =
            (startY - point[1]) * 0.75f + point[1]
        val controlX2 =
            randomX(point[0] <= startX, screenwidth)
        // Control points sit 75% and 25% of the way from target to start. With startY=1000 and a
        // target y of 200, they are 800 and 400.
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
        // Animates the distance travelled along the curve. The update listener turns each distance
        // into a position on the path.
        val valueAnimator =
            ValueAnimator.ofFloat(
                0f,
                mPathMeasure.length
            )
        valueAnimator.duration = 800
        valueAnimator.interpolator =
            AccelerateDecelerateInterpolator()
        valueAnimator.addUpdateListener { animation ->
            moveGiftAlongPath(
                mPathMeasure,
                currentPosition,
                gifImageView,
                animation
            )
        }
        valueAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }
            // Cancelling a ValueAnimator also fires onAnimationEnd, so the icon is removed either
            // way.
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
        // Holds only the latest animator; starting a new one does not stop earlier flights.
        normalGiftAnim = valueAnimator
    }



    /**
     * 清除爆金币到达标准值的view
     */
    override fun clearBurstGoldReachesTheStandardView() {
        // The queue is emptied before the views so no queued item is shown again.
        RoomDataQueueCenter.getInstance().burstGoldsGainViewQueue?.clear()
        findViewById<FrameLayout>(R.id.layout_burst_golds_reaches_the_standard_container)?.removeAllViews()
    }


}
