/*
 * Tears down the profile's mount animation once its animator ends; only onAnimationEnd does any
 * work. The cleanup runs on the main thread inside the activity's lifecycle scope.
 */
package com.bribemex.kisslive.ui.activity

import android.animation.Animator
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.ui.base.SVGAAnimationView
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil

internal class MountAnimatorListener(private val activity: ProfileActivity) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        CoroutinesUtil.launchMain(activity.lifecycleScope) {
            if (activity.mountView?.animView != null) {
                // An SVGA view is stopped with clear set and given a null item, so it drops its
                // loaded animation before the mount view is released.
                if (activity.mountView?.animView is SVGAAnimationView) {
                    (activity.mountView?.animView as? SVGAAnimationView)?.stopAnimation(true)
                    (activity.mountView?.animView as? SVGAAnimationView)?.setVideoItem(null, null)
                }
            }
            activity.mountView?.release()
            // Nulling the field and emptying mountLay leaves no old mount view attached for the
            // next animation.
            activity.mountView = null
            activity.findViewById<FrameLayout>(R.id.mountLay)?.removeAllViews()
        }
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
