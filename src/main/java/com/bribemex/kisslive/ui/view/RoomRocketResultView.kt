/*
 * A popup overlay that shows a rocket prize result. It inflates its layout, and each time it is
 * attached to a window it pops in by scaling from 0 to 1.2 and then back to 1. Callers assign
 * resultData before calling setData, which fills in the prize image and amount. Tapping confirm or
 * the area outside the content removes the view from its parent. Detaching clears the data and
 * cancels the animation.
 */
package com.bribemex.kisslive.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.nim.chatroom.module.WinningUserInfo
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.opensource.svgaplayer.SVGAImageView

class RoomRocketResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    private var scaleAnim: AnimatorSet? = null
    /**
     * Duration of each scale phase in milliseconds, so the whole pop-in lasts 400 ms.
     */
    private var scaleTime = 200L
    var resultData: WinningUserInfo? = null
    override fun initView() {
        View.inflate(context, R.layout.view_rocket_result, this)
        findViewById<TouchDownTextView>(R.id.resultConfirm)?.setOnClickListener {

            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.root1)?.setOnClickListener {
            // consume clicks on the content so they don't reach the outer root
        }
        // A tap outside the content is routed through the confirm button, so both paths end in
        // dismiss().
        findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            findViewById<TouchDownTextView>(R.id.resultConfirm)?.performClick()
        }
    }

    private fun initAnim() {
        val anim = AnimatorSet()
        val anim1 = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1.2f).setDuration(scaleTime)
        val anim2 = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1.2f).setDuration(scaleTime)
        val anim3 = ObjectAnimator.ofFloat(this, "scaleX", 1.2f, 1f).setDuration(scaleTime)
        val anim4 = ObjectAnimator.ofFloat(this, "scaleY", 1.2f, 1f).setDuration(scaleTime)
        // anim3 and anim4 both start once anim1 ends, so the view overshoots to 1.2 and then
        // settles at 1.
        anim.play(anim1).with(anim2).before(anim3).before(anim4)
        scaleAnim = anim
        anim.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the data here means a view that is attached again needs resultData set again
        // before setData.
        resultData = null
        scaleAnim?.cancel()
        scaleAnim = null
    }

    fun setData() {
        findViewById<SVGAImageView>(R.id.resultIV).svga(resultData?.prizeImage)
        // A missing amount counts as 0, so the amount text is only set for positive values, for
        // example 5 becomes "x 5".
        if (resultData?.prizeAmount ?: 0 > 0) {
            findViewById<AppCompatTextView>(R.id.resultAmount)?.setText("x "+resultData?.prizeAmount?.toString())
        }
    }

    private fun dismiss() {
        try {
            val groupView = parent
            if (null != groupView && groupView is ViewGroup) {
                groupView.removeView(this)
            }
            // The view is also hidden, so it disappears even when it has no ViewGroup parent.
            gone()
        } catch (e: Exception) {
            e.printStackTrace()
            gone()
        }
    }

}
