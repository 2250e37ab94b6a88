package com.bribemex.kisslive.room.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.util.GiftType
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.ui.widget.ChatRoomLuckyGiftLayout
import com.bribemex.kisslive.util.PushLinkConstant
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.ViewUtil

/**
 * Plays room gift effects; each path in playGiftAnim ends in an animation or in takeGiftMsg, so
 * the gift message queue keeps moving.
 */
class RoomAnimView : RelativeLayout, RoomCountDownController.RoomCountDownListener, RoomTopAnimListener, RoomMuteListener {

    // 是否正在礼物动效 播放中
    var isShowingGift = false
    private var playingGiftAttachment: GiftAttachment? = null
    private var playingGroupGiftAttachment: GiftGroupAttachment? = null
    private var playingGurBanAttachment: ChatGurBanAnimationAttachment? = null

    /**
     * 【幸运礼物】
     */
    private var luckyGiftView: ChatRoomLuckyGiftLayout? = null


    internal fun playBurstGiftFromAnim(
        bitmap: Bitmap,
        senderId: String,
        targetId: String?,
    ) {
        val giftView = ImageView(context)
        giftView.setImageBitmap(bitmap)
        val size = ViewUtil.getScreenSize(context)

        val screenHeight = size.height()
        val screenWidth = size.width()

        // startPos: 起始位置, endPos: 礼物视图尺寸
        var startPos: IntArray? = null
        var endPos: IntArray? = null
        // A blank senderId skips all placement: startPos stays null, so only the scale animators
        // run and the view stays at translation 0.
        if (!senderId.isBlank()) {
            try {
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
                        // endPos briefly holds the seat location so that it can become startPos;
                        // it is then replaced by the seat size.
                        endPos = RoomDataCenter.instance.seatLocation!![userSeatNum]
                        startPos = endPos
                        endPos = RoomDataCenter.instance.seatWidthAndHeight!![userSeatNum]
                    }
                }

                // 发送者不在座位即旁观
                else if (RoomDataCenter.instance.mOnSeatUsers[senderId] == null) {
                    // A burstStartLocation coordinate of 0 counts as unset: x falls back to
                    // centring the bitmap on screen, and y falls back to 500dp.
                    startPos = IntArray(2)
                    startPos[0] =
                        if (RoomDataCenter.instance.burstStartLocation[0] == 0)
                            (ScreenUtil.screenWidth - bitmap.width) / 2 else
                            RoomDataCenter.instance.burstStartLocation[0]
                    startPos[1] =
                        if (RoomDataCenter.instance.burstStartLocation[1] == 0)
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
                    val userSeatNum =
                        (RoomDataCenter.instance.mOnSeatUsers[senderId] as RoomUser).seatNum
                    endPos = RoomDataCenter.instance.seatLocation!![userSeatNum]
                    startPos = endPos
                    endPos = RoomDataCenter.instance.seatWidthAndHeight!![userSeatNum]
                }
            } catch (e: Exception) {
                // Any failure, such as a missing seat user failing the cast to RoomUser or a null
                // seat map hitting !!, drops both values. The view then starts centred at a 1x1
                // size.
                e.printStackTrace()
                startPos = null
                endPos = null
            }
            if (startPos == null) {
                giftView.translationX =
                    (if (ViewUtil.isRtl()) -1 else 1) * (screenWidth / 2f - (endPos?.get(0)
                        ?: 1) / 2f)
                // Centring uses endPos[0] for both axes.
                giftView.translationY = screenHeight / 2f - (endPos?.get(0) ?: 1) / 2f
            } else {
                // In RTL the view starts at the right edge, so reaching x from the left takes
                // -(screenWidth - w) + x. For example, with width 1080, w 150 and x 100, the
                // result is -930 + 100 = -830.
                giftView.translationX = if (ViewUtil.isRtl()) {
                    (-(screenWidth - (endPos?.get(0) ?: 1))).toFloat() + startPos[0]
                } else {
                    startPos[0].toFloat()
                }
                giftView.translationY = startPos[1].toFloat()
            }
        }

        giftView.layoutParams = FrameLayout.LayoutParams(endPos?.get(0) ?: 1, endPos?.get(1) ?: 1)
        giftView.visibility = View.GONE
        val set = AnimatorSet()
        // First phase: scale from 0.5 to 2 over 1500ms. The second phase, from 2 to 3, starts
        // after a 1500ms delay, so the whole effect lasts 2500ms.
        val animator1 = ObjectAnimator.ofFloat(giftView, "scaleX", 0.5f, 3f - 1)
        val animator2 = ObjectAnimator.ofFloat(giftView, "scaleY", 0.5f, 3f - 1)
        animator1.duration = 1500
        animator2.duration = 1500

        // These animators take a single value and move from the current translation to the screen
        // centre. They are only played when startPos is set, because otherwise the view is already
        // centred.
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

        val animator5 = ObjectAnimator.ofFloat(giftView, "scaleX", 3f - 1, 3f)
        val animator6 = ObjectAnimator.ofFloat(giftView, "scaleY", 3f - 1, 3f)
        animator5.duration = 1000
        animator5.startDelay = 1500
        animator6.duration = 1000
        animator6.startDelay = 1500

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
        set.interpolator = LinearInterpolator()
        set.addListener(
            RoomAnimViewPlayBurstGiftFromAnimListener(
                giftView,
                this,
                targetId,
                size,
                bitmap
            )
        )
        // Posting defers the start until after this call has added giftView to the container
        // below.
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
        var isHost = false
        var startPos: IntArray? = null
        var endPos: IntArray? = null
        try {
            val userSeatNum = (RoomDataCenter.instance.mOnSeatUsers[userId] as RoomUser).seatNum
            startPos = RoomDataCenter.instance.seatLocation!![userSeatNum]
            endPos = RoomDataCenter.instance.seatWidthAndHeight!![userSeatNum]
        } catch (e: Exception) {
            startPos = null
        }
        // The host is looked up only when the seat lookup failed, so isHost is true only on this
        // fallback.
        if (startPos == null) {
            val roomInfo = RoomDataCenter.instance.roomInfo
            if (userId == roomInfo?.managerUserId) {
                try {
                    // The host has no seat entry and is read from the -1 entry instead. That point
                    // is shifted back by half of 33dp on each axis.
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
                endPos = intArrayOf(33.dpInt, 33.dpInt)
            }
        }
        // With no start position, the gift view is dropped without animating.
        if (startPos == null) {
            (findViewById<FrameLayout>(R.id.layout_burst_anim_container))?.removeView(giftView)
            return
        } else if (startPos[0] == 0 && startPos[1] == 0) {
            val container = findViewById<FrameLayout>(R.id.layout_burst_anim_container)
            container?.removeView(giftView)
            getSeatLocation()
        }
        val animatorSet = AnimatorSet()

        // The gift flies from the centre of rect back to the seat, using the same RTL offset rule
        // as playBurstGiftFromAnim.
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
        animatorSet.duration = 800

        animatorSet.addListener(RoomAnimViewPlayBurstGiftToAnimListener(giftView, this))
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
        if (msg.attachment is GiftAttachment) {
            val data = msg.attachment as GiftAttachment
            // This is recorded before the type and limit checks, so it is set even for gifts that
            // are skipped.
            playingGiftAttachment = data
            // Only score gifts and red envelopes get a full animation; every other gift type moves
            // straight to the next message.
            if (data.giftType != GiftType.SCORE_GIFT && data.giftType != GiftType.RED_ENVELOPE) {
                takeGiftMsg()
                return
            }
            try {
                // animLimit "1" turns all gift animations off. Otherwise, gifts whose sendMoney is
                // below animLimitNum are skipped.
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
            // Two or more gifts play as a group. A single gift also shows its Lottie animation
            // when it has one, and an empty group is skipped.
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
            val container = findViewById<FrameLayout>(R.id.layout_anim_container)
            // Any earlier effect is cleared so that only one lucky gift layout is ever in the
            // container.
            container.removeAllViews()

            if (!VCRTurnOffSoundAnimManage.getPlayGiftAnimationSwitch()) {
                DebugLog.e("AUHILKCVNTSM", "_")
                DebugLog.e("AUHILKCVNTSM", "【幸运礼物】用户关闭了【礼物动效】开关，不展示【礼物动画】--> 返回 -->")
                // With gift effects switched off, the showing flag is reset here before moving to
                // the next message.
                isShowingGift = false
                takeGiftMsg()
                return
            }
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            luckyGiftView = ChatRoomLuckyGiftLayout(context)
            luckyGiftView?.setOnDismissListener(object : ChatRoomLuckyGiftLayout.OnDismissListener {
                override fun onDismiss() {
                    if (luckyGiftView != null) {
                        luckyGiftView?.clear()
                        findViewById<FrameLayout>(R.id.layout_anim_container).removeView(luckyGiftView)
                    }
                    // Dismissing removes the layout and advances the queue; this is the normal end
                    // of a group animation.
                    takeGiftMsg()
                }

                override fun playLottieGiftAnim() {
                    //播放 lottie 动画
                    val bean = data.gifts[0]
                    if (null != bean && !TextUtils.isEmpty(bean.giftAnim) && !TextUtils.isEmpty(bean.giftAnimUrl)) {
                        // This replaces the group attachment with one that carries only the
                        // animation fields. User ids, avatars and names are passed as null.
                        playingGiftAttachment = GiftAttachment().apply {
                            giftAnim = bean.giftAnim
                            giftAnimUrl = bean.giftAnimUrl
                        }
                        playAnimation(bean.giftAnim, bean.giftAnimUrl, null, null, null, null, null)
                        if (luckyGiftView != null) {
                            // The layout is cleared but stays attached; it is only removed in
                            // onDismiss.
                            luckyGiftView?.clear()
                        }
                    } else {
                        takeGiftMsg()
                    }
                }
            })

            container.addView(luckyGiftView, params)
            luckyGiftView?.start()
        } else {
            // 动画资源下载
            AnimationDownloader.getInstance().addToDownloadList(data.giftAnim, data.giftAnimUrl)
            checkGroupAnimation()
            return
        }
    }
}
