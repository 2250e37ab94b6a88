/*
 * Listens to the first leg of a burst-gift animation. It shows the view when that leg starts and,
 * when it ends, hands off to playBurstGiftToAnim once per recipient in the comma-separated
 * toUserId. With one recipient the same view carries on. With several, the original view is
 * dropped and each recipient gets a cloned ImageView. Any failure clears the bitmap and empties
 * the burst container. Cancel and repeat do nothing.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.AppUtil

class PlayBurstGiftFromAnimListener(
    private val burstGiftView: ImageView,
    private val roomAnimView: RoomAnimView,
    private val toUserId: String,
    private val screenSize: Rect,
    private val bitmap: Bitmap?,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        burstGiftView.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {
        try {
            // Stops before touching any view when AppUtil.checkActivityDestroy reports true for
            // the view's context.
            if (AppUtil.checkActivityDestroy(roomAnimView.context)) {
                return// 如果是，则中止
            }
            // For example, "a,b" gives two ids and "a" gives one. Kotlin split always returns at
            // least one element, so an empty toUserId still takes the single-recipient branch with
            // an empty id.
            val toUserIds = toUserId.split(",")
            if (toUserIds.size == 1) {
                roomAnimView.playBurstGiftToAnim(
                    screenSize,
                    burstGiftView,
                    toUserIds[0],
                )
            } else {
                // The shared view can follow only one path. It is removed and its bitmap released,
                // and a separate view is built for each recipient.
                roomAnimView.findViewById<FrameLayout>(R.id.layout_burst_anim_container)
                    .removeView(burstGiftView)
                burstGiftView.setImageBitmap(null)
                toUserIds.forEach { toUserId ->
                    val burstGiftView2 = ImageView(roomAnimView.context)
                    burstGiftView2.setImageBitmap(bitmap)
                    // Copying the translation and layout params places every clone where the
                    // from-animation ended. That way all the to-animations start from one point.
                    burstGiftView2.translationX = burstGiftView.translationX
                    burstGiftView2.translationY = burstGiftView.translationY
                    burstGiftView2.layoutParams = burstGiftView.layoutParams
                    // The clone is added hidden and stays invisible until something later makes it
                    // visible.
                    burstGiftView2.visibility = View.GONE
                    roomAnimView.findViewById<FrameLayout>(R.id.layout_burst_anim_container)
                        .addView(burstGiftView2)
                    roomAnimView.playBurstGiftToAnim(
                        screenSize,
                        burstGiftView2,
                        toUserId,
                    )
                }
            }
        } catch (e: Exception) {
            // On any exception, removeAllViews clears every child of the burst container, not only
            // this listener's views.
            e.printStackTrace()
            burstGiftView.setImageBitmap(null)
            roomAnimView.findViewById<FrameLayout>(R.id.layout_burst_anim_container)
                .removeAllViews()
        }
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
