/*
 * Listener for one magic gift view: it shows the view on start; on end, unless the activity is
 * destroyed, it tells every seat data listener about the gift change, removes the view from the
 * magic container and, if autoTake is set, takes the next magic gift message.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.AppUtil

class MagicRouteAnimListener(
    private val view: View?,
    private val roomAnimView: RoomAnimView,
    private val autoTake: Boolean,
    private val userId: String,
    private val magicId: String,
    private val type: String
) :
    Animator.AnimatorListener {

    override fun onAnimationEnd(animator: Animator) {

        if (AppUtil.checkActivityDestroy(roomAnimView.context))
            return

        //通知座位监听者魔法礼物变化
        RoomDataObserver.getInstance().seatDataListener.forEach {
            it.onMagicGiftChange(
                userId,
                magicId,
                type
            )
        }

        // If the container id is not found, removal is skipped but the next message is still
        // taken.
        roomAnimView.findViewById<FrameLayout>(R.id.layout_magic_anim_container)
            ?.removeView(view)
        if (autoTake) {
            roomAnimView.takeMagicGiftMsg()
        }

    }

    override fun onAnimationStart(animator: Animator) {
        view?.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

}
