/*
 * Shows a sliding banner for a combo gift: the sender's avatar, the gift image, the combo count
 * and the total gold earned, drawn as digit images. show() loads the attachment and starts the
 * slide-in. When the slide-in ends, loopContinue() plays one scale pulse for each combo step until
 * showNum reaches continueNum. It then schedules a fade-out after keepTime, and the fade-out's end
 * calls release(). update() can add combo steps while the banner is up, and it cancels any
 * fade-out that is scheduled but not yet started. release() stores the last combo count, resets
 * all state and notifies callBack so the view can be reused.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.control.RoomGiftContinueCache
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.Job

class RoomComboGiftStreamerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The attachment being shown. It is null after release(), and isEmpty() relies on that.
     */
    var giftAttachment: GiftAttachment? = null

    private var totalGoldsGain: Int = 0
    /**
     * Combo count to reach, taken from the latest attachment.
     */
    private var continueNum: Int = 0
    /**
     * Combo steps already animated. It trails continueNum while pulses play, and release() resets
     * it to 0.
     */
    private var showNum: Int = 0
    /**
     * True while a pulse is running or in its transWait pause. It stops loopContinue() from
     * starting a second pulse.
     */
    private var isShowContinueAnim = false
    /**
     * True only while release() runs. isEmpty() reads it.
     */
    private var onRelease = false
    private var job: Job? = null
    private var slideInAnim: AnimatorSet? = null
    private var fadeOutAnim: AnimatorSet? = null
    private var continueAnim: AnimatorSet? = null
    /**
     * Milliseconds the banner stays still after the last pulse before the fade-out starts.
     */
    private val keepTime = 3000L
    var callBack: ReleaseCallBack? = null
    var showTrans = true
    /**
     * Pause in milliseconds after each pulse before the next step is checked.
     */
    private val transWait = 250L
    /**
     * Mirrors the background in LTR layouts and the arrow in RTL layouts, so both face the
     * direction the banner slides in from.
     */
    override fun initView() {
        View.inflate(context, R.layout.item_room_combo_gift_streamer, this)
        clipChildren = false
        findViewById<AppCompatImageView>(R.id.bg)?.rotationY = if (ViewUtil.isRtl()) 0f else 180f
        findViewById<ShapeableImageView>(R.id.arrowIv)?.rotationY = if (ViewUtil.isRtl()) 180f else 0f
        initAnim()
    }

    /**
     * Creates one 17x19 dp slot for a digit image. Slots are appended to total_gold_anim_layout.
     */
    private fun createTotalGoldImageView(): ImageView {
        val iv = ImageView(context)
        val layoutParams =
            LinearLayout.LayoutParams(ViewUtil.convertDIP2PX(context, 17), ViewUtil.convertDIP2PX(context, 19))
        iv.layoutParams = layoutParams
        return iv
    }

    // Child 0 holds the leading gold icon; the digits follow it, reversed in RTL layouts.
    private fun fillTotalGoldView(numArr: CharArray) {
        // For example, with RTL and "250", child 1 gets '0', child 2 gets '5' and child 3 gets
        // '2'.
        if (ViewUtil.isRtl()) {
            val beforeTotalGold = findViewById<LinearLayout>(R.id.total_gold_anim_layout).getChildAt(0) as ImageView
            beforeTotalGold.setImageResource(R.mipmap.combo_gift_streamer_before_total_gold_icon)
            for (i in numArr.indices) {
                val iv = findViewById<ViewGroup>(R.id.total_gold_anim_layout).getChildAt(i + 1) as ImageView
                val num = numArr[numArr.size - 1 - i]
                iv.setImageDrawable(ViewUtil.getGiftStreamerContinueNumber(context, num))
            }
        } else {
            val beforeTotalGold = findViewById<LinearLayout>(R.id.total_gold_anim_layout).getChildAt(0) as ImageView
            beforeTotalGold.setImageResource(R.mipmap.combo_gift_streamer_before_total_gold_icon)
            for (i in numArr.indices) {
                val iv = findViewById<ViewGroup>(R.id.total_gold_anim_layout).getChildAt(i + 1) as ImageView
                val num = numArr[i]
                iv.setImageDrawable(ViewUtil.getGiftStreamerContinueNumber(context, num))
            }
        }
    }


    /**
     * Builds the three animators once. show(), loopContinue() and startJob() reuse them
     * afterwards.
     */
    private fun initAnim() {
        slideInAnim = AnimatorSet().apply {
            interpolator = LinearInterpolator()
            playTogether(
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.root), "alpha", *floatArrayOf(0F, 1F)),
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(R.id.root),
                    "translationX",
                    *floatArrayOf((if (ViewUtil.isRtl()) -1F else 1F) * ScreenUtil.screenWidth,
                        if (ViewUtil.isRtl()) -ScreenUtil.dip2px(80f).toFloat() / 2 else ((ScreenUtil.screenWidth - (ScreenUtil.screenWidth - ScreenUtil.dip2px(80f))) / 2).toFloat())
                )
            )
            duration = 500L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    val rl = findViewById<ConstraintLayout>(R.id.root)
                    if (rl != null) {
                        rl.visible()
                    }
                }

                // Starts the combo pulses, or the fade-out countdown if there is no step left to
                // show.
                override fun onAnimationEnd(animation: Animator) {
                    loopContinue()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }
        fadeOutAnim = AnimatorSet().apply {
            interpolator = LinearInterpolator()
            playTogether(
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.root), "alpha", *floatArrayOf(1F, 0F)),
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(R.id.root),
                    "translationX",
                    *floatArrayOf(if (ViewUtil.isRtl()) -ScreenUtil.dip2px(80f).toFloat() / 2 else ((ScreenUtil.screenWidth - (ScreenUtil.screenWidth - ScreenUtil.dip2px(80f))) / 2).toFloat(), (if (ViewUtil.isRtl()) 1F else -1F) * ScreenUtil.screenWidth)
                )
            )
            duration = 500L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Resets the view and notifies callBack once the banner is off screen.
                override fun onAnimationEnd(animation: Animator) {
                    release()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
        continueAnim = AnimatorSet().apply {
            // Anticipate-overshoot makes each 500 ms shrink from 1.2 to 1 dip slightly before it
            // settles.
            interpolator = AnticipateOvershootInterpolator()
            playTogether(ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(R.id.total_gold_anim_layout),
                "scaleX",
                *floatArrayOf(1.2F, 1F)
            ).setDuration(500), ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(R.id.total_gold_anim_layout),
                "scaleY",
                *floatArrayOf(1.2F, 1F)
            ).setDuration(500))
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {

                }

                // The guard is cleared only after transWait, so the pulses run at least 750 ms
                // apart. During that time, update() changes only the target, and the change is
                // picked up on this call.
                override fun onAnimationEnd(p0: Animator) {
                    postDelayed({
                        isShowContinueAnim = false
                        loopContinue()
                    }, transWait)
                }

                override fun onAnimationCancel(p0: Animator) {

                }

                override fun onAnimationRepeat(p0: Animator) {

                }

            })
        }
    }

    /**
     * Moves one combo step per call. For example, with showTrans true, showNum 0 and continueNum
     * 3, three pulses run. With showTrans false it jumps straight to 3 with one pulse. Each step
     * redraws totalGoldsGain. When the count is caught up, it hands off to the fade-out timer.
     */
    @Synchronized
    private fun loopContinue() {
        if (isShowContinueAnim) return
        if (showNum < continueNum) {
            if (showTrans){
                showNum++
            }else{
                showNum = continueNum
            }
            setTotalGoldView()
            isShowContinueAnim = true
            continueAnim?.start()
        } else {
            startJob()
        }
    }

    private fun setInfo() {
        // Skips all view setup if the hosting activity is already destroyed.
        if (AppUtil.checkActivityDestroy(context)) return
        if (totalGoldsGain > 0) {
            val group = findViewById<Group>(R.id.gold_num_group)
            if (group != null) {
                group.visible()
            }
        }
        updateGiftNum()
        // The avatar and gift image are loaded only when their URLs are non-blank. Otherwise the
        // image views keep whatever they showed before.
        if (!giftAttachment?.fromUserHeadImg.isNullOrBlank()) {
            val userHeadImg = findViewById<ShapeableImageView>(R.id.fromAvatar)
            if (userHeadImg != null) {
                userHeadImg.loadUrlWithNoPlaceHolder(giftAttachment?.fromUserHeadImg, "_100x100_0_100")
            }
        }
        if (!giftAttachment?.giftImg.isNullOrBlank()) {
            val giftImg = findViewById<AppCompatImageView>(R.id.giftIv)
            if (giftImg != null) {
                giftImg.loadUrlWithNoPlaceHolder(giftAttachment?.giftImg, "_100x100_0_100")
            }
        }
    }

    private fun setTotalGoldView() {
        if (totalGoldsGain > 0) {
            val group = findViewById<Group>(R.id.gold_num_group)
            if (group != null) {
                group.visible()
            }
        }
        // For example, 250 gives three digits, and the loop below grows the layout to four
        // children: the icon plus one per digit. Children are only added here. release() is what
        // removes them.
        val strArr = totalGoldsGain.toString().toCharArray()
        if (strArr.isEmpty()) return
        // One image per digit plus the leading icon.
        while (findViewById<LinearLayout>(R.id.total_gold_anim_layout).childCount <= strArr.size) {
            findViewById<LinearLayout>(R.id.total_gold_anim_layout).addView(
                createTotalGoldImageView(),
                findViewById<LinearLayout>(R.id.total_gold_anim_layout).childCount
            )
        }
        fillTotalGoldView(strArr)
    }

    /**
     * Does nothing if a countdown is already pending. If the controller holds no context, job
     * becomes null and no fade-out is scheduled.
     */
    private fun startJob() {
        if (job?.isActive == true) return
        job = RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            CoroutinesUtil.launchMainDelay(it.lifecycleScope, {
                fadeOutAnim?.start()
            }, keepTime)
        }
    }

    private fun updateGiftNum() {
        // The count text is left unchanged when continueNum is 0 or negative.
        if (continueNum > 0) {
            findViewById<TextView>(R.id.gift_num_text)?.text = continueNum.toString()
        }
    }

    /**
     * Does nothing until initAnim() has built the animators. "1" in isTransition means one pulse
     * per combo step. Any other value jumps straight to the final count.
     */
    @Synchronized
    fun show(giftAttachment: GiftAttachment) {
        if (slideInAnim != null) {
            this.giftAttachment = giftAttachment
            continueNum = giftAttachment.giftContinue
            totalGoldsGain = giftAttachment.totalGoldsGain
            showTrans = TextUtils.equals("1", giftAttachment.isTransition)
            setInfo()
            slideInAnim?.start()
        }
    }

    /**
     * Cancels the pending fade-out so the banner stays while new combo steps arrive. If the
     * fade-out is already running, only the attachment is replaced. That attachment then feeds the
     * cache write in release(), and its counts are never shown.
     */
    @Synchronized
    fun update(giftAttachment: GiftAttachment) {
        if (job?.isActive == true) job?.cancel()
        this.giftAttachment = giftAttachment
        if (fadeOutAnim?.isRunning == true) return
        continueNum = giftAttachment.giftContinue
        totalGoldsGain = giftAttachment.totalGoldsGain
        updateGiftNum()
        loopContinue()
    }

    override fun release() {
        onRelease = true
        giftAttachment?.apply {
            // Saves the final combo count under its id, but only when the id is non-empty and the
            // count is positive.
            if (!TextUtils.isEmpty(this.giftContinueId) && this.giftContinue > 0) {
                RoomGiftContinueCache.getInstance().put(this.giftContinueId, this.giftContinue)
            }
        }
        continueNum = 0
        showNum = 0
        totalGoldsGain = 0

        val rl = findViewById<ConstraintLayout>(R.id.root)
        if (rl != null) {
            rl.gone()
        }
        val group = findViewById<Group>(R.id.gold_num_group)
        if (group != null) {
            group.gone()
        }
        // Removing every child, including the icon slot, forces setTotalGoldView() to rebuild the
        // slots for the next gift.
        findViewById<ViewGroup>(R.id.total_gold_anim_layout)?.removeAllViews()
        giftAttachment = null
        showTrans = true
        onRelease = false
        // Called after all state is reset, so the listener can call show() again right away.
        callBack?.onRelease()
    }

    /**
     * True when nothing is being shown and no release() is running. It is false from show() until
     * the fade-out finishes.
     */
    fun isEmpty(): Boolean {
        return giftAttachment == null && !onRelease
    }

    interface ReleaseCallBack {
        fun onRelease()
    }

}
