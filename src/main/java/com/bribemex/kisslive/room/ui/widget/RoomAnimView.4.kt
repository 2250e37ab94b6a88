package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.model.MagicGiftEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomTopAnimListener
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.R
import com.opensource.svgaplayer.SVGAImageView
import com.bumptech.glide.Glide

/**
 * Hosts the room's full-screen gift animations, gift rain, the GurBan animation and magic gifts,
 * and drives them from room-level listener callbacks.
 */
class RoomAnimView : RelativeLayout, RoomTopAnimListener, RoomMuteListener,
    RoomCountDownController.RoomCountDownListener {
    private var isShowingGift = false
    private var playingMagicEntity: MagicGiftEntity? = null
    private var giftGurBanAnimView: BaseAnimationView? = null
    private var magicGiftAnimView: SVGAImageView? = null

    /**
     * 播放礼物雨动画
     */
    private fun playGiftRainAnim(attachment: RoomGiftRainAnimAttachment) {
        if (attachment.giftIcon.isNotEmpty()) {
            RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
                Glide.with(activity)
                    .asBitmap()
                    .load(StringUtil.getImageUrl(attachment.giftIcon, "", false))
                    .override(ScreenUtil.dip2px(60f), ScreenUtil.dip2px(60f))
                    .timeout(60000)
                    .into(GiftRainAnimTarget(activity, this))
            }
        }

    }


    private fun playGurBanAnimation(attachment: ChatGurBanAnimationAttachment) {

        // The previous GurBan view is released before a new one is loaded.
        if(giftGurBanAnimView!=null){
            giftGurBanAnimView?.release()
        }

        if(!TextUtils.isEmpty(attachment.animationName) ) {
            giftGurBanAnimView = SVGADispatcher.instance.loadGurBanAnimView(RoomDataCenter.instance.controller.mContext?.get(),attachment)
        }
        if(giftGurBanAnimView!=null) {
            // Old animation views are cleared even when the switch below skips playback.
            findViewById<FrameLayout>(R.id.layout_anim_container).removeAllViews()
            // When gift effects are off, the view is released and the next message is taken so the
            // queue keeps moving.
            if (!VCRTurnOffSoundAnimManage.playGiftAnimationSwitch) {// 用户关闭了礼物动效时不播放礼物动画，直接处理下一条礼物消息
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
            setGiftAnimListener(
                giftGurBanAnimView!!,
                attachment.animationName ?: ""
            )
        } else {
            // A null view means the animation is not available locally, so it is queued for
            // download instead of played.
            AnimationDownloader.getInstance()
                .addToDownloadList(
                    attachment.animationName ?: "",
                    attachment.animationUrl ?: ""
                )
        }

    }

    private fun playMagicGiftAnim(entity: MagicGiftEntity) {
        val magicAnimWidth = getDpInt(100)
        val magicAnimHeight = getDpInt(100)
        playingMagicEntity = entity
        this.magicGiftAnimView?.setImageBitmap(null)
        if (!TextUtils.isEmpty(entity.magicId)) {
            magicGiftAnimView = SVGADispatcher.instance.loadMagicAnimView(RoomDataCenter.instance.controller.mContext?.get(),entity.magicId ?: "" )
        }
        val svgaView = magicGiftAnimView
        if (svgaView != null) {
            findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
            val screenRect = ViewUtil.getScreenSize(RoomDataCenter.instance.controller.mContext?.get())
            val screenHeight = screenRect.height()
            val layoutParams = FrameLayout.LayoutParams(magicAnimWidth, magicAnimHeight)
            svgaView.layoutParams = layoutParams
            // FrameLayout params without gravity place the view at the top-start corner, so this
            // offset centres it horizontally. For example, a 1080 px screen and a 300 px view give
            // 540 - 150 = 390. The offset is negated in RTL because the start edge is on the
            // right.
            svgaView.setTranslationX(if (ViewUtil.isRtl()) -1 * (screenRect.width() / 2f - magicAnimWidth / 2f) else (screenRect.width() / 2f - magicAnimWidth / 2f))
            svgaView.visibility = View.GONE
            val animatorSet = AnimatorSet()
            val anim = ObjectAnimator.ofFloat(svgaView, "scaleX", *floatArrayOf(0.7f, 1f))
            val anim2 = ObjectAnimator.ofFloat(svgaView, "scaleY", *floatArrayOf(0.7f, 1f))
            val anim3 =
                    ObjectAnimator.ofFloat(
                            svgaView,
                            "translationY",
                            *floatArrayOf(
                                    0f,
                                    screenHeight / 2f - magicAnimHeight / 2f
                            )
                    )
            // The view's top sits at the centre minus half its height, so with a 100 dp view the
            // peak value (centre minus 10 dp) drops it 40 dp lower before it returns.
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
            // Timeline: the scale-in and the drop to the centre run from 0 to 500 ms, the bounce
            // from 580 to 780 ms, and the double pulse from 700 to 1700 ms. The set therefore ends
            // at about 1700 ms, when the route to the seat starts.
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
                    // The view was set to GONE before the start was posted, so it stays hidden at
                    // its start position until the set begins.
                    magicGiftAnimView?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // Once the activity is destroyed, no views are touched and no further
                        // magic message is taken.
                        if(AppUtil.checkActivityDestroy(context)){
                            return
                        }
                        val userId = entity.userId
                        // userId may hold several comma-separated ids. A single id reuses the
                        // centred view. Several ids each get a fresh view, but only for users
                        // currently on a seat, and only the first id's route is flagged to take
                        // the next message.
                        val userIds = userId.split(",")
                        if (userIds.size == 1) {
                            magicGiftAnimView?.apply {
                                if (!playMagicRouteAnim(
                                                screenRect,
                                                this,
                                                userIds[0],
                                                entity.magicId,
                                                entity.magicType,
                                                true
                                        )
                                ) {
                                    // The route could not start because no seat location is known,
                                    // so the queue advances at once.
                                    takeMagicGiftMsg()
                                }
                            }
                                    ?: takeMagicGiftMsg()
                        } else {
                            // The centred view is dropped before the per-user copies are added, so
                            // only those copies remain in the container.
                            magicGiftAnimView = null
                            findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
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
                                        playMagicRouteAnim(
                                                screenRect,
                                                anim,
                                                it,
                                                entity.magicId,
                                                entity.magicType,
                                                userIds.indexOf(it) == 0
                                        )
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure clears the magic container and still takes the next message,
                        // so one bad entity cannot stall the queue.
                        e.printStackTrace()
                        magicGiftAnimView = null
                        findViewById<FrameLayout>(R.id.layout_magic_anim_container).removeAllViews()
                        takeMagicGiftMsg()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // The start is posted, so the addView below runs before the animation starts when this
            // is called on the main thread.
            ViewUtil.getMainHandler().post { animatorSet.start() }
            findViewById<FrameLayout>(R.id.layout_magic_anim_container).addView(svgaView)
        } else {
            AnimationDownloader.getInstance()
                    .addToDownloadList(entity.magicId, entity.animationUrl)
            // The animation is only queued for download here; this entity is not played by this
            // call.
            checkMagicAnimation()
        }
    }

    /**
     * Moves the view from the screen centre to the sender's seat and shrinks it to the seat size.
     * It returns false, after removing the view, when no usable seat location exists.
     */
    private fun playMagicRouteAnim(screenRect: Rect, magicGiftAnimView: View?, userId : String, magicId : String, magicType : String, takeMsg: Boolean): Boolean {
        // Pivot (0,0) makes scaling shrink toward the top-left corner, so the final translation
        // lands that corner on the seat position.
        magicGiftAnimView?.pivotX = 0f
        magicGiftAnimView?.pivotY = 0f
        // overSize is set when the target has no own seat entry. Such targets use the -1 entry and
        // a fixed 33 dp target size.
        var overSize = false
        var seatSize: IntArray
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
            // Both non-null assertions throw for a user not on a seat or for missing seat data.
            // The catch leaves seatLocation null.
            seatLocation = RoomDataCenter.instance.seatLocation!![RoomDataCenter.instance.mOnSeatUsers[userId]!!.seatNum]
        } catch (e: Exception) {
        }
        // The room manager has no regular seat and falls back to the -1 location.
        if (seatLocation == null && userId == RoomDataCenter.instance.roomInfo?.managerUserId) {
            try {
                seatLocation = RoomDataCenter.instance.seatLocation
                        ?.get(-1)
                overSize = true
            } catch (e: Exception) {
            }
        }
        if (seatLocation == null) {
            findViewById<ViewGroup?>(R.id.layout_magic_anim_container)?.removeView(magicGiftAnimView)
            return false
        } else if (seatLocation[0] == 0 && seatLocation[1] == 0) {
            findViewById<ViewGroup?>(R.id.layout_magic_anim_container)?.removeView(magicGiftAnimView)
            getSeatLocation()
            return false
        }
        // An unmeasured view falls back to 100 dp so the scale divisor is never zero.
        val viewWidth = if (magicGiftAnimView != null && magicGiftAnimView.width > 0) magicGiftAnimView.width.toFloat() else 100.getDp()
        val viewHeight = if (magicGiftAnimView != null && magicGiftAnimView.height > 0) magicGiftAnimView.height.toFloat() else 100.getDp()
        val animatorSet = AnimatorSet()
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
        animatorSet.addListener(MagicRouteAnimListener(magicGiftAnimView, this@RoomAnimView, takeMsg, userId, magicId, magicType))
        ViewUtil.getMainHandler().post { animatorSet.start() }
        return true
    }

    private inner class MagicRouteAnimListener(private val view: View?, private val animView: RoomAnimView?, private val takeMsg: Boolean,private val userId: String, private val magicId: String, private val magicType: String) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // The top message is inserted only if the user is still on a seat when the route
            // starts.
            RoomDataCenter.instance.mOnSeatUsers[userId]?.let { animView?.post { RoomTopMsgManager.getInstanceRoom().insertGlobalMagicMsg(RoomDataCenter.instance.controller.mContext?.get(),userId,magicId,magicType) } }
        }

        override fun onAnimationEnd(animation: Animator) {
            takeMagicGiftMsg()
            // The field is cleared and the view removed after this callback returns, not inside
            // it.
            animView?.post {
                magicGiftAnimView = null
                (animView.findViewById<View?>(R.id.layout_magic_anim_container) as ViewGroup).removeView(view)
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

}
