/*
 * Plays a nobility entry banner that slides across the screen. show picks a background image and a
 * text template by level, fills the nick into the template, stores the dismiss listener and starts
 * one shared animation. That animation is built once in initAnim, right after inflation, as three
 * translationX steps on the root played in sequence. Each show cancels any running animation
 * first, and when the last step ends the root is hidden and the listener is told.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear

class NobilityStreamerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    interface DismissListener {
        fun onDismiss()
    }

    /**
     * This is replaced on every show call and read when the slide-out ends, so the listener from
     * the latest show is the one notified.
     */
    var listener: DismissListener? = null
    /**
     * This is built once by initAnim and reused for every show. If it were still null, show would
     * start nothing.
     */
    private var slideAnim: AnimatorSet? = null

    // Slides in from the screen edge, drifts slowly across the middle, then slides out.
    private fun initAnim() {
        // The null check stops a second set from being built. Screen width and layout direction
        // are read here only once, so later changes to either do not alter the distances.
        if (slideAnim == null) {
            val rtl = ViewUtil.isRtl()
            val w = ScreenUtil.screenWidth
            // With w = 1080 in left-to-right layout, the three steps move the root from 1080 to
            // 540, then 540 to -540, then -540 to -1080. In right-to-left layout every sign flips,
            // so the banner enters from the left and leaves on the right.
            val anim1 = ObjectAnimator.ofFloat(
                findViewById<ConstraintLayout>(R.id.root),
                "translationX",
                1f * (if (rtl) -1 else 1) * w,
                1f * (if (rtl) -1 else 1) * w / 2
            )
            anim1.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    // The root is made visible when the slide-in starts, because the end of the
                    // slide-out sets it to GONE.
                    findViewById<ConstraintLayout>(R.id.root)?.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            anim1.duration = 500

            val anim2 = ObjectAnimator.ofFloat(
                findViewById<ConstraintLayout>(R.id.root),
                "translationX",
                1f * (if (rtl) -1 else 1) * w / 2,
                -1f * (if (rtl) -1 else 1) * w / 2
            )
            // The middle drift takes 4000 ms of the 5000 ms total. It is the only step given a
            // LinearInterpolator, so it crosses at a steady speed.
            anim2.duration = 4000

            val anim3 = ObjectAnimator.ofFloat(
                findViewById<ConstraintLayout>(R.id.root),
                "translationX",
                -1f * (if (rtl) -1 else 1) * w / 2,
                -1f * (if (rtl) -1 else 1) * w
            )
            anim2.interpolator = LinearInterpolator()
            anim3.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    findViewById<ConstraintLayout>(R.id.root)?.visibility = View.GONE
                    cancelAnim()
                    listener?.onDismiss()
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationStart(p0: Animator) {
                }
            })
            anim3.duration = 500

            slideAnim = AnimatorSet()
            slideAnim?.playSequentially(anim1, anim2, anim3)
        }
    }

    /**
     * initAnim must run after inflate, because its animators target the root that is looked up by
     * id in the inflated layout.
     */
    override fun initView() {
        inflate(context, R.layout.view_nobility_streamer, this)
        initAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<ImageView>(R.id.iv)?.clear()
    }

    fun show(nick: String, level: Int, listener: DismissListener) {
        // Stops a banner still running so the set can restart from the slide-in.
        cancelAnim()
        val bg = if (level == 1) {
            // Decoding is posted to the image view so it runs after a layout pass, when its width
            // and height hold measured values rather than zero.
            findViewById<ImageView>(R.id.iv).post {
                findViewById<ImageView>(R.id.iv).setImageBitmap(
                    ImageUtil.decodeBitmapConsideringSize(
                        resources,
                        R.mipmap.bg_nobility_into_room_1,
                        findViewById<ImageView>(R.id.iv).width,
                        findViewById<ImageView>(R.id.iv).height
                    )
                )
            }
            context.resources.getString(R.string.nobility_into_room_1)
        } else if (level == 2) {
            findViewById<ImageView>(R.id.iv).post {
                findViewById<ImageView>(R.id.iv).setImageBitmap(
                    ImageUtil.decodeBitmapConsideringSize(
                        resources,
                        R.mipmap.bg_nobility_into_room_2,
                        findViewById<ImageView>(R.id.iv).width,
                        findViewById<ImageView>(R.id.iv).height
                    )
                )
            }
            context.resources.getString(R.string.nobility_into_room_2)
        } else if (level == 3) {
            findViewById<ImageView>(R.id.iv).post {
                findViewById<ImageView>(R.id.iv).setImageBitmap(
                    ImageUtil.decodeBitmapConsideringSize(
                        resources,
                        R.mipmap.bg_nobility_into_room_3,
                        findViewById<ImageView>(R.id.iv).width,
                        findViewById<ImageView>(R.id.iv).height
                    )
                )
            }
            context.resources.getString(R.string.nobility_into_room_3)
        } else if (level == 4) {
            findViewById<ImageView>(R.id.iv).post {
                findViewById<ImageView>(R.id.iv).setImageBitmap(
                    ImageUtil.decodeBitmapConsideringSize(
                        resources,
                        R.mipmap.bg_nobility_into_room_4,
                        findViewById<ImageView>(R.id.iv).width,
                        findViewById<ImageView>(R.id.iv).height
                    )
                )
            }
            context.resources.getString(R.string.nobility_into_room_4)
        } else if (level >= 5 && level < Int.MAX_VALUE) {
            findViewById<ImageView>(R.id.iv).post {
                findViewById<ImageView>(R.id.iv).setImageBitmap(
                    ImageUtil.decodeBitmapConsideringSize(
                        resources,
                        R.mipmap.bg_nobility_into_room_5,
                        findViewById<ImageView>(R.id.iv).width,
                        findViewById<ImageView>(R.id.iv).height
                    )
                )
            }
            context.resources.getString(R.string.nobility_into_room_5)
        } else {
            ""
        }
        // The escaped dollar stops Kotlin from interpolating here, so each literal ${name} in the
        // template is replaced by nick.
        findViewById<TextView>(R.id.tv)?.text = bg.replace("\${name}", nick)
        // In right-to-left layout the background is mirrored by a 180 degree turn about the
        // vertical axis, to match the reversed slide.
        findViewById<ImageView>(R.id.iv)?.rotationY = if (ViewUtil.isRtl()) 180f else 0f
        this.listener = listener
        slideAnim?.start()
    }

    private fun cancelAnim() {
        slideAnim?.cancel()
    }
}
