/*
 * Starts a one-time slide-down of the dialog's content layout after its next layout pass, when its
 * height is known, and gives the dialog to AnimEndListener for the end of the animation.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.ObjectAnimator
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout

class GlobalLayoutListener(
    private val layout: ConstraintLayout,
    private val dialog: NearbyUserFilterDialog
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removing itself first keeps later layout passes from starting the animation again.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Moves from minus the layout's height to 0; for example, a 400px layout starts 400px
        // above its place and slides down.
        val translationY = ObjectAnimator.ofFloat(
            layout,
            "translationY", -layout.height.toFloat(), 0f
        )
        translationY?.setDuration(300)
        translationY?.addListener(AnimEndListener(dialog))
        translationY?.start()
    }
}
