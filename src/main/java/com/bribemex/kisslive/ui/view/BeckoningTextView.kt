/*
 * Shows a number formatted by StringUtil.convertNumber next to one of two icons, switching between
 * a normal look and a special look. setValue sets the text on every call, but changes the
 * background, icon visibility and animators only when the special flag differs from
 * currentIsSpecial. The special icon's scale animators are built once, on the first switch to
 * special, and are reused after that. They are cancelled on detach or when leaving the special
 * state, and restarted on reattach while the view is still special.
 */
package com.bribemex.kisslive.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.BaseRelativeLayout
import com.bribemex.kisslive.util.StringUtil

@Layout(R.layout.view_beckoning_text)
class BeckoningTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_beckoning_text, this)
    }

    /**
     * Stays null until the first switch to special, so stopAnim and the reattach restart do
     * nothing before then.
     */
    private var animations: Array<ObjectAnimator>? = null

    /**
     * Starts false, so a first setValue(value, false) changes only the text and leaves the
     * layout's initial icons and background.
     */
    private var currentIsSpecial = false

    private fun stopAnim() {
        animations?.forEach {
            it.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        stopAnim()
        super.onDetachedFromWindow()
    }

    /**
     * Restart the special animators when the view comes back to a window in the special state.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (currentIsSpecial) {
            animations?.forEach {
                it.start()
            }
        }
    }

    fun setValue(value: Long, isSpecial: Boolean) {
        findViewById<TextView>(R.id.tv)?.text = StringUtil.convertNumber(value)
        // Skipping unchanged states keeps frequent value updates from restarting the animators.
        if (currentIsSpecial != isSpecial) {
            currentIsSpecial = isSpecial
            if (isSpecial) {
                findViewById<TextView>(R.id.tv)?.setBackgroundResource(R.mipmap.ic_beckoning_special_bg)
                findViewById<ImageView>(R.id.normalIv)?.visibility = View.GONE
                findViewById<ImageView>(R.id.specialIv)?.visibility = View.VISIBLE
                // Built and configured only once: each animator runs 300 ms, repeats forever and
                // reverses, so the icon scales back and forth.
                if (animations == null) {
                    animations =
                        ScaleAnimatorCreator(0.8f).create(findViewById<ImageView>(R.id.specialIv))
                    animations?.forEach {
                        it.duration = 300
                        it.repeatCount = ObjectAnimator.INFINITE
                        it.repeatMode = ObjectAnimator.REVERSE
                        it.interpolator = LinearInterpolator()
                    }
                }
                animations?.forEach {
                    it.start()
                }
            } else {
                findViewById<TextView>(R.id.tv)?.setBackgroundResource(R.mipmap.ic_beckoning_normal_bg)
                findViewById<ImageView>(R.id.normalIv)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.specialIv)?.visibility = View.GONE

                // Cancelling keeps the animators in the field, so the next switch to special
                // starts them again without rebuilding.
                stopAnim()
            }
        }
    }
}
