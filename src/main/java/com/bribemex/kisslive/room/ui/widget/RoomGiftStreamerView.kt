/*
 * Shows an animated gift banner in a room: the sender and recipient avatars, the gift image and a
 * combo count drawn as digit images after an "x" sign. show() fills the views and slides the root
 * in. When the slide ends, loopContinue() steps the shown count toward the target count, playing a
 * scale bounce for each step, and once they match it schedules a fade-out after keepTime. update()
 * lets a newer attachment raise the target and cancel that pending fade while the banner is up.
 * The fade ends in release(), which caches the final count under the continue id, clears views and
 * state, and notifies callBack; show, update and loopContinue are synchronized on the view.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.control.RoomGiftContinueCache
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.Job

class RoomGiftStreamerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    var giftAttachment: GiftAttachment? = null
    /**
     * Target combo count, taken from the attachment's giftContinue; loopContinue counts showNum up
     * to it.
     */
    private var continueNum = 0
    /**
     * Combo count currently drawn; it starts at 0 or at a cached value from an earlier banner with
     * the same continue id, and release resets it to 0.
     */
    private var showNum = 0
    /**
     * Pending delayed fade-out, kept so startJob does not schedule a second one and update can
     * cancel it.
     */
    private var job: Job? = null
    private var slideInAnim: AnimatorSet? = null
    private var fadeOutAnim: AnimatorSet? = null
    private var continueAnim: AnimatorSet? = null
    /**
     * Milliseconds the banner stays on screen after the count reaches its target, before fading.
     */
    private val keepTime: Long = 3000
    /**
     * When true the count rises one step at a time; when false it jumps straight to the target.
     * show() sets it from isTransition being "1".
     */
    var showTrans = true
    /**
     * True while a bounce is playing or in its pause after it; loopContinue returns early until it
     * is cleared.
     */
    private var isShowContinueAnim = false
    private val transWait = 250L
    /**
     * True only while release() runs, so isEmpty() does not report the view as free partway
     * through clearing.
     */
    private var onRelease = false
    var callBack: ReleaseCallBack? = null

    override fun initView() {
        inflate(context, R.layout.item_room_gift_streamer, this)
        clipChildren = false
        findViewById<AppCompatImageView>(R.id.bg)?.let {
            // A rotationY of 180 mirrors the image horizontally in left-to-right layouts; in RTL
            // it stays unmirrored.
            it.rotationY = if (ViewUtil.isRtl()) 0f else 180f
        }
        findViewById<ShapeableImageView>(R.id.arrowIv)?.let {
            it.rotationY = if (ViewUtil.isRtl()) 0f else 180f
        }
        initAnim()
    }


    private fun initAnim() {

        // Slide-in: the root fades from 0 to 1 while moving in from one screen width away, from
        // the right in LTR and from the left in RTL, over 500 ms.
        slideInAnim = AnimatorSet().apply {
            interpolator = LinearInterpolator()

            playTogether(
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.root), "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(R.id.root),
                    "translationX",
                    if (ViewUtil.isRtl()) -ScreenUtil.screenWidth * 1f else ScreenUtil.screenWidth * 1f,
                    0f
                )
            )
            duration = 500
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    findViewById<ConstraintLayout>(R.id.root)?.visible()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Counting starts only once the banner is fully in place.
                    loopContinue()

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }

        // Fade-out leaves toward the opposite side from the entry: to the left in LTR, to the
        // right in RTL.
        fadeOutAnim = AnimatorSet().apply {
            interpolator = LinearInterpolator()

            playTogether(
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.root), "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(R.id.root),
                    "translationX",
                    0F,
                    if (ViewUtil.isRtl()) ScreenUtil.screenWidth * 1f else -ScreenUtil.screenWidth * 1f,
                )
            )

            duration = 500
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Clearing waits until the banner is off screen, so its views are not emptied
                    // while still visible.
                    release()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }


        // Bounce for each count step: continueLay shrinks from 1.2x to normal size over 500 ms,
        // with an anticipate-overshoot curve.
        continueAnim = AnimatorSet().apply {
            interpolator = AnticipateOvershootInterpolator()
            playTogether(
                ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.continueLay), "scaleX", 1.2f, 1.0f).setDuration(500),
                ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.continueLay), "scaleY", 1.2f, 1.0f).setDuration(500)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    // After a 250 ms pause the flag is cleared and loopContinue runs again. It
                    // either draws the next step or, if showNum has reached continueNum (which
                    // update may have raised meanwhile), schedules the fade.
                    postDelayed({
                        isShowContinueAnim = false
                        loopContinue()
                    }, transWait)
                }

                override fun onAnimationStart(p0: Animator) {
                    findViewById<LinearLayout>(R.id.continueLay)?.visible()
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
        }
    }


    @Synchronized
    fun show(giftAttachment: GiftAttachment) {
        // Nothing happens unless initView has built the animators. A lower cached count for the
        // same continue id makes counting resume from it. For example, cached 5 and giftContinue 8
        // with showTrans true shows 6, 7, 8. A cached value of 8 or more is ignored, and showNum
        // keeps its current value.
        slideInAnim?.let {
            this.giftAttachment = giftAttachment
            if (!TextUtils.isEmpty(giftAttachment.giftContinueId)) {
                val num = RoomGiftContinueCache.getInstance().get(giftAttachment.giftContinueId)
                if (null != num && num < giftAttachment.giftContinue) {
                    showNum = num
                }
            }
            continueNum = giftAttachment.giftContinue
            showTrans = TextUtils.equals("1", giftAttachment.isTransition)
            setInfo()
            it.start()
            // Sends worth more than 50 get the second background; 50 or less get the first.
            findViewById<AppCompatImageView>(R.id.bg)?.let { bg ->
                bg.background = context.resources.getDrawable(
                    if (giftAttachment.getSendMoney() > 50)
                        R.mipmap.ic_gift_streamer_bg2 else R.mipmap.ic_gift_streamer_bg1
                )
            }
        }
    }

    @Synchronized
    fun update(giftAttachment: GiftAttachment) {
        // Cancelling the pending fade keeps the banner up while the new count plays; startJob
        // schedules a fresh fade once the count catches up.
        if (job?.isActive == true) {
            job?.cancel()
        }
        this.giftAttachment = giftAttachment
        continueNum = giftAttachment.giftContinue
        // If a bounce is in progress this returns at once, and the bounce's end listener picks up
        // the new continueNum.
        loopContinue()
    }

    @Synchronized
    private fun loopContinue() {
        if (isShowContinueAnim) {
            return
        }
        //连击
        if (showNum < continueNum) {
            // Example: showNum 2 and continueNum 5 step to 3 with transitions on, or jump straight
            // to 5 with them off.
            showNum = if (showTrans) {
                showNum + 1
            } else {
                continueNum
            }
            // Hidden first so the bounce's start listener shows it again with the new digits.
            findViewById<LinearLayout>(R.id.continueLay)?.gone()
            setContinueView()
            isShowContinueAnim = true
            continueAnim?.start()
        } else {
            startJob()
        }
    }


    private fun setInfo() {
        if (AppUtil.checkActivityDestroy(context)) return
        if (!giftAttachment?.fromUserHeadImg.isNullOrBlank()) {
            findViewById<ShapeableImageView>(R.id.fromAvatar)?.let {
                it.loadUrlWithNoPlaceHolder(giftAttachment?.fromUserHeadImg, "_100x100_0_100")
            }
        }

        if (!giftAttachment?.toUserHeadImg.isNullOrBlank()) {
            // A single recipient gets one 33 dp round avatar with a 1 dp white border and 1 dp
            // padding.
            findViewById<FrameLayout>(R.id.toAvatarFrame)?.let {
                val toAvatar =
                    ShapeableImageView(context).apply {
                        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                            .setAllCornerSizes(ShapeAppearanceModel.PILL).build()
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        layoutParams = FrameLayout.LayoutParams(
                            33.dpInt,
                            33.dpInt
                        )
                        strokeColor = ContextCompat.getColorStateList(context, R.color.white)
                        strokeWidth = 1.dpInt.toFloat()
                        setPadding(1.dpInt, 1.dpInt, 1.dpInt, 1.dpInt)
                    }
                toAvatar.loadUrlWithNoPlaceHolder(giftAttachment?.toUserHeadImg, "_100x100_0_100")
                it.addView(toAvatar)
            }
        }

        // The stacked row is drawn only when all four multi-recipient images are non-blank; the
        // fourth slot shows a fixed "more" icon instead of toUserHeadImg3.
        if (!giftAttachment?.toUserHeadImg0.isNullOrBlank() && !giftAttachment?.toUserHeadImg1.isNullOrBlank() && !giftAttachment?.toUserHeadImg2.isNullOrBlank() && !giftAttachment?.toUserHeadImg3.isNullOrBlank()) {
            for (i in 0 until 4) {
                findViewById<FrameLayout>(R.id.toAvatarFrame)?.let {
                    val toAvatar =
                        ShapeableImageView(context).apply {
                            shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                                .setAllCornerSizes(ShapeAppearanceModel.PILL).build()
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            val ps = FrameLayout.LayoutParams(
                                33.dpInt,
                                33.dpInt
                            )
                            if (ViewUtil.isRtl()) {
                                // Each avatar is shifted 20 dp further from the start edge, at 0,
                                // 20, 40 and 60 dp, so neighbouring 33 dp avatars overlap by 13
                                // dp.
                                ps.rightMargin = 20.dpInt * i
                            } else {
                                ps.leftMargin = 20.dpInt * i
                            }
                            layoutParams = ps
                            strokeColor = ContextCompat.getColorStateList(context, R.color.white)
                            strokeWidth = 1.dpInt.toFloat()
                            setPadding(1.dpInt, 1.dpInt, 1.dpInt, 1.dpInt)
                        }
                    Loader.load(
                        when (i) {
                            0 -> StringUtil.getImageUrl(giftAttachment?.toUserHeadImg0, "_100x100_0_100")
                            1 -> StringUtil.getImageUrl(giftAttachment?.toUserHeadImg1, "_100x100_0_100")
                            2 -> StringUtil.getImageUrl(giftAttachment?.toUserHeadImg2, "_100x100_0_100")
                            3 -> R.mipmap.ic_streamer_view_more
                            else -> {}
                        }, toAvatar, null
                    )
                    // Inserting at index 0 places each later avatar beneath the earlier ones, so
                    // the first recipient is drawn on top and the more icon at the bottom.
                    it.addView(toAvatar, 0)
                }
            }
        }

        if (!giftAttachment?.getGiftImg().isNullOrBlank()) {
            findViewById<AppCompatImageView>(R.id.giftIv)?.let {
                it.loadUrlWithNoPlaceHolder(giftAttachment?.getGiftImg(), "_100x100_0_100")
            }
        }
    }

    private fun setContinueView() {
        val charArray = showNum.toString().toCharArray()
        if (charArray.isEmpty()) {
            return
        }
        // one slot for the "x" sign plus one per digit
        while (findViewById<LinearLayout>(R.id.continueLay).childCount <= charArray.size) {
            findViewById<LinearLayout>(R.id.continueLay).addView(
                createContinueImageView(),
                findViewById<LinearLayout>(R.id.continueLay).childCount
            )
        }
        fillContinueView(charArray)
    }

    private fun createContinueImageView(): ImageView {
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewUtil.convertDIP2PX(context, 17), ViewUtil.convertDIP2PX(context, 19)
            )
        }
    }

    private fun fillContinueView(charArray: CharArray) {
        // Child 0 always holds the x sign. In RTL the digits are written in reverse: for 12, child
        // 1 gets 2 and child 2 gets 1. Otherwise child 1 gets 1 and child 2 gets 2.
        if (ViewUtil.isRtl()) {
            (findViewById<LinearLayout>(R.id.continueLay).getChildAt(0) as ImageView).setImageResource(R.mipmap.ic_room_streamer_x)
            charArray.forEachIndexed { index, c ->
                (findViewById<LinearLayout>(R.id.continueLay).getChildAt(index + 1) as ImageView).setImageDrawable(
                    ViewUtil.getGiftStreamerContinueNumber(context, charArray[charArray.size - 1 - index])
                )
            }
        } else {
            (findViewById<LinearLayout>(R.id.continueLay).getChildAt(0) as ImageView).setImageResource(R.mipmap.ic_room_streamer_x)
            charArray.forEachIndexed { index, c ->
                (findViewById<LinearLayout>(R.id.continueLay).getChildAt(index + 1) as ImageView).setImageDrawable(
                    ViewUtil.getGiftStreamerContinueNumber(context, charArray[index])
                )
            }
        }
    }


    override fun release() {
        onRelease = true
        giftAttachment?.let {
            //完全消失的时候再cache
            if (!TextUtils.isEmpty(it.giftContinueId) && it.giftContinue > 0) {
                RoomGiftContinueCache.getInstance().put(it.giftContinueId, it.giftContinue)
            }
        }

        continueNum = 0
        showNum = 0
        findViewById<ConstraintLayout>(R.id.root)?.gone()
        findViewById<LinearLayout>(R.id.continueLay)?.gone()
        findViewById<LinearLayout>(R.id.continueLay)?.removeAllViews()
        findViewById<FrameLayout>(R.id.toAvatarFrame)?.removeAllViews()
        giftAttachment = null
        showTrans = true
        onRelease = false
        // The callback fires after all state is cleared, so isEmpty() already returns true inside
        // it.
        callBack?.onRelease()
    }


    private fun startJob() {
        // At most one fade is pending; calls made while it waits leave the first timer in place.
        if (job?.isActive == true) {
            return
        }
        // The fade is tied to the lifecycle scope of the controller's context. If there is no such
        // context the let yields null, job stays null and no fade is scheduled.
        job = RoomDataCenter.getInstance().controller.mContext?.get()?.lifecycleScope?.let {
            CoroutinesUtil.launchMainDelay(
                it,
                {
                    fadeOutAnim?.start()
                }, keepTime
            )
        }
    }

    fun isEmpty(): Boolean {
        // True only when no attachment is held and release is not partway through.
        return giftAttachment == null && !onRelease
    }

    /**
     * Implemented by the owner to learn when the banner has been fully cleared.
     */
    interface ReleaseCallBack {
        fun onRelease()
    }
}
