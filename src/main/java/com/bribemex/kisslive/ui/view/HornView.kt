/*
 * Slides a horn banner, showing a sender's avatar, nickname and filtered message, in from one
 * screen edge, holds it, then slides it out the other side and hands control back through a
 * callback. show resets any running slide, fills the views, stores the callback and starts the
 * enter animator. When the enter slide ends it posts leaveRunnable four seconds later, and when
 * the leave slide ends it hides the root and runs the stored callback. forceInterceptCallback,
 * also run on detach, stops the horn at any stage and still runs the callback.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.SensitiveFilter
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.Horn
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.HornHelper
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

import org.greenrobot.eventbus.EventBus

class HornView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseConstraintLayout(context, attrs, defStyleAttr), HornHelper.IHorn {

    /**
     * Set by show and cleared after it runs on either the normal leave path or the forced path.
     */
    private var callback: (() -> Unit)? = null
    private lateinit var enterAnimator: ObjectAnimator
    private lateinit var leaveAnimator: ObjectAnimator
    /**
     * Kept as one instance so removeCallbacks can drop the exact pending leave that the enter
     * animator's end posted.
     */
    private val leaveRunnable = Runnable { leaveAnimator.start() }

    override fun initView() {
        inflate(context, R.layout.view_horn, this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<AvatarView>(R.id.avatar)?.headView?.foreground = context.getDrawable(R.mipmap.ic_horn_border)
        }
        val width = ScreenUtil.screenWidth
        val isRtl = ViewUtil.isRtl()
        // Each slide covers one full screen width, read once here: with a width of 1080 in LTR the
        // enter slide goes 1080 to 0 and the leave slide 0 to -1080, and the signs swap for RTL.
        enterAnimator =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.body), "translationX", (if (isRtl) -1 else 1) * width.toFloat(), 0f).apply {
                duration = 1000
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // The root is made visible only as the enter slide begins, so the horn
                        // does not show before it moves.
                        findViewById<ConstraintLayout>(R.id.root)?.visible()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // keep the horn on screen for a while before sliding it out
                        postDelayed(leaveRunnable, 4000)
                    }
                })
            }
        leaveAnimator =
            ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.body), "translationX", 0f, (if (isRtl) 1 else -1) * width.toFloat()).apply {
                duration = 1000
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<ConstraintLayout>(R.id.root)?.gone()
                        // Taken before it runs, so a cancel that ends the slide and then runs the
                        // callback itself runs it once.
                        val done = callback
                        callback = null
                        done?.invoke()
                    }
                })
            }
        if (isRtl){
            findViewById<ImageView>(R.id.arrow)?.rotation = 180f
        }
    }

    /**
     * Stops both slides and the pending leave, hides the horn, removes it through HornHelper and
     * runs the callback, then clears it.
     */
    fun forceInterceptCallback() {
        // Cancelling a running enter slide fires its end listener, which posts leaveRunnable, so
        // the removal below has to come after both cancels.
        enterAnimator.cancel()
        leaveAnimator.cancel()
        removeCallbacks(leaveRunnable)
        findViewById<ConstraintLayout>(R.id.root)?.gone()
        HornHelper.safeRemove()
        callback?.invoke()
        callback = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window is treated as an interrupted horn: the pending leave is dropped and
        // the caller still gets its callback.
        forceInterceptCallback()
    }

    override fun show(horn: Horn, callback: () -> Unit) {
        // Cancelling a running leave slide ends it, which hides the root and runs the previous
        // horn's callback before the new one is stored below.
        enterAnimator.cancel()
        leaveAnimator.cancel()
        removeCallbacks(leaveRunnable)
        findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener(null)
        horn.user?.apply {
            findViewById<AvatarView>(R.id.avatar)?.updateAvatar(headImg)
            // The border is updated only when either dress URL is non-blank; otherwise the avatar
            // keeps the border it already had.
            if (!headDress?.headerDressAnimationUrl.isNullOrBlank() || !headDress?.headerDressImageUrl.isNullOrBlank()) {
                findViewById<AvatarView>(R.id.avatar)?.updateBorder(
                    headDress?.headerDressAnimationUrl,
                    headDress?.headerDressImageUrl,
                    nickName ?: ""
                )
            }
            findViewById<TextView>(R.id.nickTv)?.text = nickName
        }
        findViewById<TextView>(R.id.contentTv)?.text = SensitiveFilter.getInstance()
            .replaceSensitiveWord(horn.content, 2, "*", "3")
        findViewById<ConstraintLayout>(R.id.body)?.setOnClickListener {
            // Tapping the banner posts a join event for the horn's room on the default event bus.
            EventBus.getDefault().post(EventJoinRoom(horn.roomId, ""))
        }
        this.callback = callback
        enterAnimator.start()
    }
}
