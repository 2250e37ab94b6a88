/*
 * Plays a level-styled banner that slides in from one screen edge, creeps a little for four
 * seconds, slides out to the other side, then hides itself and calls the listener. Stars on the
 * banner blink in endless loops: the left star from level 11 and both right stars from level 16.
 * initView builds all animators once; show() cancels any running ones, fills in nick, badge and
 * background, and restarts them. cancleAnim stops everything, and it is the only thing that ends
 * the endless star loops.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.ViewUtil

import android.view.View

class VipStreamerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on each show(), and called after the slide-out ends.
     */
    var listener: DismissListener? = null

    private var slideAnim: AnimatorSet? = null
    private var starLeftAnim: ObjectAnimator? = null
    private var starAnim: AnimatorSet? = null

    private fun initAnim() {
        // In right-to-left layouts every translation below is negated, so the banner enters from
        // the left and leaves to the right.
        val sToL = ViewUtil.isRtl()
        val screenWidth = ScreenUtil.screenWidth
        val offset = ViewUtil.convertDIP2PX(context, 13)
        // With screenWidth 1080 and offset 39 px in left-to-right, s0 moves 1080 → 78 in 0.5 s, s1
        // moves 78 → 39 in 4 s and s2 moves 39 → -1080 in 0.5 s, five seconds in all.
        val s0 = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.root), "translationX", (if (sToL) -1 else 1) *
                    screenWidth.toFloat(), (if (sToL) -1 else 1) * offset.toFloat() * 2
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The root becomes visible as the slide begins, undoing the hiding done when a
                    // previous slide-out ended.
                    findViewById<ConstraintLayout>(R.id.root)?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            duration = 500L
        }
        val s1 = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.root),
            "translationX",
            (if (sToL) -1 else 1) * offset.toFloat() * 2, (if (sToL) -1 else 1) * offset.toFloat()
        ).apply {
            duration = 4000L
        }
        val s2 = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.root),
            "translationX",
            (if (sToL) -1 else 1) * offset.toFloat(), (if (sToL) -1 else 1) * -screenWidth.toFloat()
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Cancelling here also stops the endless star loops before the listener hears
                    // of the dismissal.
                    findViewById<ConstraintLayout>(R.id.root)?.visibility = View.GONE
                    cancleAnim()
                    listener?.onDismiss()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            duration = 500L
        }
        slideAnim = AnimatorSet().apply {
            playSequentially(s0, s1, s2)
        }

        val s3 = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.leftStar), "alpha",
            1F, 0f
        ).apply {
            duration = 500L
        }
        // Fades from opaque to clear and back without end.
        starLeftAnim = s3.apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        val s4 = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.rightStar1), "alpha",
            1F, 0f
        ).apply {
            duration = 500L
        }
        s4?.apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        // Runs opposite to rightStar1, so the two right stars blink alternately.
        val s5 = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.rightStar2), "alpha",
            0F, 1f
        ).apply {
            duration = 500L
        }

        s5?.apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        starAnim = AnimatorSet().apply {
            playTogether(s4, s5)
        }
    }

    fun cancleAnim() {
        slideAnim?.cancel()
        starLeftAnim?.cancel()
        starAnim?.cancel()
    }

    interface DismissListener {
        fun onDismiss()
    }

    override fun initView() {
        View.inflate(context, R.layout.view_vip_streamer, this)
        initAnim()
    }

    fun show(nick: String, level: Int, listener: DismissListener) {
        // Cancelling first lets a repeated call restart the slide from the entry point and clears
        // star loops left from a previous level.
        cancleAnim()
        this.listener = listener
        findViewById<ConstraintLayout>(R.id.root)?.background =
            ViewUtil.getVipStreamerBackground(context, level)
        findViewById<TextView>(R.id.nickTv).setNick(nick)
        findViewById<VipView>(R.id.vipView)?.setVipLevel(level)

        // Level 12 shows and animates the left star only; level 16 or more adds both right stars.
        if (level >= 11) {
            findViewById<ImageView>(R.id.leftStar)?.visibility = View.VISIBLE
            starLeftAnim?.start()
        } else {
            findViewById<ImageView>(R.id.leftStar)?.visibility = View.GONE
        }

        if (level >= 16) {
            findViewById<ImageView>(R.id.rightStar1)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.rightStar2)?.visibility = View.VISIBLE
            starAnim?.start()
        } else {
            findViewById<ImageView>(R.id.rightStar1)?.visibility = View.GONE
            findViewById<ImageView>(R.id.rightStar2)?.visibility = View.GONE
        }

        slideAnim?.start()
    }
}
