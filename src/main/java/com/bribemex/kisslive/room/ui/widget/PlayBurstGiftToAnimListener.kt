/*
 * Listens to the last leg of a burst-gift animation. The view becomes visible when the leg starts
 * and is removed from the burst container when it ends. The removal is skipped if the activity is
 * destroyed.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.AppUtil

class PlayBurstGiftToAnimListener(
    private val view: View?,
    private val roomAnimView: RoomAnimView,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        view?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {
        if (AppUtil.checkActivityDestroy(roomAnimView.context)) {
            return// 如果是，则中止
        }
        // The safe call makes the removal a no-op when the container lookup returns null.
        roomAnimView.findViewById<FrameLayout>(R.id.layout_burst_anim_container)
            ?.removeView(view)
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
