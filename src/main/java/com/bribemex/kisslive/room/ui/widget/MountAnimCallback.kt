/*
 * Finish callback for the user entry mount animation. When it finishes, the inner animView fades
 * from alpha 1 to 0 over 300 ms on the main thread; when the fade ends, the mount container is
 * cleared, isShowingUserInAnim is reset and the next user-in message is taken. Both steps run only
 * if the controller's context reference yields an object, otherwise the flag stays set.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ui.base.BaseAnimationView
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchMain

class MountAnimCallback(private val animView: BaseAnimationView, private val roomAnimView: RoomAnimView) :
    BaseAnimationView.AnimCallBack {
    override fun onAnimFinished() {
        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            it.lifecycleScope?.launchMain {
                // Fades animView.animView, the inner view, rather than the BaseAnimationView
                // wrapper itself.
                val alphaAnimator = ObjectAnimator.ofFloat(animView.animView, "alpha", 1f, 0f)
                alphaAnimator.duration = 300
                alphaAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
                            it.lifecycleScope?.launchMain {
                                // Empties the whole mount container with removeAllViews rather
                                // than removing one view.
                                roomAnimView.findViewById<FrameLayout>(R.id.layout_anim_attire_mount).removeAllViews()
                                roomAnimView.isShowingUserInAnim = false
                                /**
                                 * 直接弹出一条消息  播放下一个
                                 */
                                roomAnimView.takeUserInAnimMsg()
                            }
                        }
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }

                })
                alphaAnimator.start()
            }
        }
    }

    override fun onAnimStarted() {

    }
}
