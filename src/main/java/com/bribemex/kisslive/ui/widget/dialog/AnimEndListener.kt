/*
 * Shows the nationality row of a NearbyUserFilterDialog when the animation it listens to ends;
 * GlobalLayoutListener attaches it to the content slide-in.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.view.OnAnimListener

class AnimEndListener(private val dialog: NearbyUserFilterDialog) : OnAnimListener() {

    override fun onAnimationEnd(animator: Animator) {
        super.onAnimationEnd(animator)
        // The safe calls skip the update when the dialog has no view or the row id is not found.
        dialog.view?.findViewById<ConstraintLayout>(R.id.nationalityCheckLay)
            ?.visibility = View.VISIBLE
    }
}
