package com.bribemex.kisslive.ui.view

import android.animation.ObjectAnimator
import android.view.View

/**
 * Builds the pair of animators (scaleX, scaleY) that take a view from full size to [scale]. The
 * caller sets duration, repeat and interpolator and starts them.
 */
class ScaleAnimatorCreator(private val scale: Float) {
    fun create(view: View?): Array<ObjectAnimator> = arrayOf(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, scale),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, scale)
    )
}
