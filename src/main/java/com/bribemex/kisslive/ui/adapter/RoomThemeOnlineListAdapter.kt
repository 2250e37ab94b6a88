/*
 * Shows online-user avatars. When RoomDataCenter.instance.onLineUserViewAnim is positive, it also
 * loops a short animation on each avatar, chosen by matching that value against
 * Constants.SeatViewAnim. The running AnimatorSet for each view is kept in swingAnims, so convert
 * can cancel it and reset the view before rebinding a recycled holder. Each loop restarts itself
 * from onAnimationEnd while the setting stays positive, and removes its listeners once the setting
 * drops to zero or below. A null or blank url loads the RoomDataCenter empty-seat image and starts
 * no animation.
 */
package com.bribemex.kisslive.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.loadUrlWithSize
import java.util.WeakHashMap

class RoomThemeOnlineListAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_room_theme_online_list, data) {

    /**
     * Keys are held weakly, so an entry disappears once its view is garbage collected. Assigning a
     * key again replaces the old value, so the map keeps at most one set per view.
     */
    private val swingAnims = WeakHashMap<View, AnimatorSet>()

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet calls onAnimationEnd,
     * and the listener there would restart the loop. The rotation, scale and alpha resets undo
     * every property swingAnim can change, so a recycled view does not keep a pose from the middle
     * of an animation.
     */
    private fun stopSwing(view: View) {
        swingAnims.remove(view)?.apply {
            removeAllListeners()
            cancel()
        }
        view.rotation = 0f
        view.scaleX = 1f
        view.scaleY = 1f
        view.alpha = 1f
    }

    /**
     * 在线用户头像循环动画，开关为 0 时停止
     */
    private fun swingAnim(view: View) {
        var animator1: ObjectAnimator
        var animator2: ObjectAnimator
        var together = false
        // Most cases pair an outward animator with a return animator of 200 ms each, played one
        // after the other, giving a 400 ms cycle. For example, Right45 rotates 0 to 45 degrees,
        // then back from 45 to 0.
        when (RoomDataCenter.instance.onLineUserViewAnim) {
            Constants.SeatViewAnim.Right45.value -> {
                animator1 = ObjectAnimator.ofFloat(view, "rotation", 0f, 45f)
                animator1.duration = 200
                animator1.interpolator = LinearInterpolator()

                animator2 = ObjectAnimator.ofFloat(view, "rotation", 45f, 0f)
                animator2.duration = 200
                animator2.interpolator = LinearInterpolator()
            }
            Constants.SeatViewAnim.Left45.value -> {
                animator1 = ObjectAnimator.ofFloat(view, "rotation", 0f, -45f)
                animator1.duration = 200
                animator1.interpolator = LinearInterpolator()
                animator2 = ObjectAnimator.ofFloat(view, "rotation", -45f, 0f)
                animator2.duration = 200
                animator2.interpolator = LinearInterpolator()
            }
            Constants.SeatViewAnim.ScaleX.value -> {
                animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f)
                animator1.duration = 200
                animator1.interpolator = LinearInterpolator()
                animator2 = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f)
                animator2.duration = 200
                animator2.interpolator = LinearInterpolator()
            }
            Constants.SeatViewAnim.ScaleY.value -> {
                animator1 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f)
                animator1.duration = 200
                animator1.interpolator = LinearInterpolator()
                animator2 = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)
                animator2.duration = 200
                animator2.interpolator = LinearInterpolator()
            }
            // Scale shrinks X and Y to 0.8 in parallel and has no return animator, so one cycle
            // lasts 200 ms. Each restart animates from 1f again.
            Constants.SeatViewAnim.Scale.value -> {
                animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f)
                animator1.duration = 200
                animator1.interpolator = LinearInterpolator()
                animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f)
                animator2.duration = 200
                animator2.interpolator = LinearInterpolator()
                together = true
            }
            Constants.SeatViewAnim.Alpha.value -> {
                animator1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f)
                animator1.duration = 200
                animator1.interpolator = LinearInterpolator()

                animator2 = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f)
                animator2.duration = 200
                animator2.interpolator = LinearInterpolator()
            }
            else -> {
                animator1 = ObjectAnimator.ofFloat(view, "rotation", 0f, 0f)
                animator2 = ObjectAnimator.ofFloat(view, "rotation", 0f, 0f)
            }
        }

        val animationSwing = AnimatorSet()
        if (together) {
            animationSwing.playTogether(animator1, animator2)
        } else {
            animationSwing.playSequentially(animator1, animator2)
        }

        // At the end of each cycle, the setting is read again. A positive value restarts the same
        // set; otherwise the listeners are removed before cancel and end, so those calls cannot
        // re-enter this callback.
        animationSwing.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (RoomDataCenter.instance.onLineUserViewAnim > 0) {
                    animationSwing.start()
                } else {
                    view.clearAnimation()
                    animationSwing.removeAllListeners()
                    animationSwing.cancel()
                    animationSwing.end()
                }
            }
        })
        // Stored before start so that stopSwing, on a later rebind of this view, can find the set
        // and cancel it.
        swingAnims[view] = animationSwing
        animationSwing.start()
    }

    override fun convert(holder: BaseViewHolder?, s: String?) {
        holder?.apply {
            getImageView(R.id.room_theme_online_head)?.let {
                // Stops first on every bind, because a recycled holder may still be running the
                // previous item's animation.
                stopSwing(it)
                if (s.isNullOrBlank()) {
                    it.loadUrlWithSize(RoomDataCenter.instance.imgSeatEmpty, "_100x100_50_100")
                } else {
                    it.loadUrlWithSize(s, "_100x100_50_100")
                    // Checked here as well as in the listener, so no animation starts at all while
                    // the setting is zero or below.
                    if (RoomDataCenter.instance.onLineUserViewAnim > 0) {
                        swingAnim(it)
                    }
                }
            }
        }
    }
}
