/*
 * A result panel that pops in with a scale animation each time it is attached to a window. It
 * hides itself when the confirm button or root is clicked. The animation set is held in scaleAnim
 * from attach to detach, and detach cancels and drops it so the next attach builds a fresh one.
 */
package com.bribemex.kisslive.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.gone

class RoomRocketEmptyResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Duration of each animation phase; the full pop runs two phases, 400 ms in total.
     */
    private var scaleTime = 200L
    private var scaleAnim: AnimatorSet? = null

    override fun initView() {
        inflate(context, R.layout.view_rocket_result_empty, this)
        findViewById<TouchDownTextView>(R.id.resultConfirm)?.setOnClickListener {
            gone()
        }
        // An empty listener makes root1 clickable, so taps on it are consumed and do nothing,
        // unlike taps on root, which hide the panel.
        findViewById<ConstraintLayout>(R.id.root1)?.setOnClickListener {
        }
        findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            gone()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops a pop still in progress if the view leaves the window mid-animation.
        scaleAnim?.cancel()
        scaleAnim = null
    }

    private fun initAnim() {
        // The view grows from 0 to 1.1 on both axes over 200 ms, then settles from 1.1 to 1 over
        // the next 200 ms.
        var scaleXUp = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1.1f).setDuration(scaleTime)
        var scaleYUp = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1.1f).setDuration(scaleTime)

        var scaleXDown = ObjectAnimator.ofFloat(this, "scaleX", 1.1f, 1f).setDuration(scaleTime)
        var scaleYDown = ObjectAnimator.ofFloat(this, "scaleY", 1.1f, 1f).setDuration(scaleTime)

        scaleAnim = AnimatorSet()
        // With the AnimatorSet builder, both up animators start together, and both down animators
        // start once scaleXUp ends.
        scaleAnim?.play(scaleXUp)?.with(scaleYUp)?.before(scaleXDown)?.before(scaleYDown)
        scaleAnim?.start()
    }
}
