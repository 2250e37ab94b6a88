package com.bribemex.kisslive.ui.view

import android.animation.Animator

/**
 * Animator listener with empty callbacks, so a listener overrides only those it needs.
 */
abstract class OnAnimListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
