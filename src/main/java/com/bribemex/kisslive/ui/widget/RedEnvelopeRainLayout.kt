/*
 * While running, a main-thread handler drops one envelope every SPAWN_INTERVAL ms and, after
 * showTime, runs finish, which calls end and posts EventRedEnvelopeWarFinish with the activity
 * type and id. Each envelope falls from just above the top to the bottom and removes itself when
 * it lands. A tap stops its fall, sets isClickedRedEnvelopeRain on RoomDataCenter, asks the chat
 * room controller for the result once per start, then shrinks and fades it toward target.
 * setShowTime and setActivity return this so they can be chained before start.
 */
package com.bribemex.kisslive.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.eventbus.EventRedEnvelopeWarFinish
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.load
import org.greenrobot.eventbus.EventBus
import kotlin.random.Random

/**
 * The red envelope rain: envelopes fall across the room for the show time. A tapped envelope
 * flies to the target view and marks that the user took part; the first one grabs the user's
 * prize of this rain (kept for the result dialog); when the time is over the rain posts
 * EventRedEnvelopeWarFinish for its activity.
 */
class RedEnvelopeRainLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Used when setShowTime is not called before start.
     */
    private var showTime = 5000L
    private var activityType = ""
    var activityId = ""
        private set
    private var imgBg = ""
    private var target: View? = null
    private var running = false
    /**
     * Reset by each start, so at most one result request is made per run.
     */
    private var grabbed = false

    /**
     * Re-posts itself after each drop; it stops once running is false or end removes the handler's
     * callbacks.
     */
    private val spawn = object : Runnable {
        override fun run() {
            if (!running) return
            dropEnvelope()
            handler.postDelayed(this, SPAWN_INTERVAL)
        }
    }
    private val finish = Runnable {
        // end runs before the event is posted, so no envelope is spawned after the finish event.
        end()
        EventBus.getDefault().post(EventRedEnvelopeWarFinish().also {
            it.activityType = activityType
            it.activityId = activityId
        })
    }

    fun setShowTime(millis: Long): RedEnvelopeRainLayout {
        showTime = millis
        return this
    }

    fun setActivity(type: String, id: String, imgBg: String): RedEnvelopeRainLayout {
        activityType = type
        activityId = id
        this.imgBg = imgBg
        return this
    }

    /** Starts the rain; tapped envelopes fly to the target. */
    fun start(target: View?) {
        this.target = target
        running = true
        grabbed = false
        handler.post(spawn)
        handler.postDelayed(finish, showTime)
    }

    /** Stops the rain at once, without the finish event. */
    fun end() {
        running = false
        // Clears both spawn and finish, so ending before showTime means the finish event is not
        // posted.
        handler.removeCallbacksAndMessages(null)
        removeAllViews()
    }

    private fun dropEnvelope() {
        // Before the first layout the size is 0; that tick drops nothing and the next one tries
        // again.
        if (width <= 0 || height <= 0) return
        val size = (56 * density).toInt()
        val envelope = AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            if (imgBg.isNotBlank()) {
                load(this, imgBg)
            } else {
                background = GradientDrawable().apply {
                    setColor(Color.RED)
                    cornerRadius = 8 * density
                }
            }
        }
        addView(envelope, LayoutParams(size, size))
        // Example: width 1080 and size 168 (density 3) give x in 0..911. coerceAtLeast(1) keeps
        // the range non-empty when the layout is narrower than an envelope, since Random.nextInt
        // needs until > from.
        envelope.translationX = Random.nextInt(0, (width - size).coerceAtLeast(1)).toFloat()
        envelope.translationY = -size.toFloat()
        val fall = ObjectAnimator.ofFloat(envelope, View.TRANSLATION_Y, -size.toFloat(), height.toFloat()).apply {
            duration = FALL_DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(envelope)
                }
            })
        }
        envelope.setOnClickListener {
            // Clearing clickable makes further taps on a flying envelope do nothing.
            envelope.isClickable = false
            // Listeners are removed before cancel, because cancel ends the animation and
            // onAnimationEnd would otherwise remove the view before it can fly.
            fall.removeAllListeners()
            fall.cancel()
            RoomDataCenter.instance.isClickedRedEnvelopeRain = true
            if (!grabbed) {
                grabbed = true
                RoomDataCenter.instance.controller.mChatRoomController?.getRedEnvelopeRainResult(activityType, activityId)
            }
            flyToTarget(envelope)
        }
        fall.start()
    }

    private fun flyToTarget(envelope: View) {
        val targetView = target
        val location = IntArray(2)
        val own = IntArray(2)
        getLocationOnScreen(own)
        targetView?.getLocationOnScreen(location)
        // Offsets are the target's screen position relative to this layout; with no target the
        // envelope keeps its x and rises to the top.
        val x = if (targetView != null) (location[0] - own[0]).toFloat() else envelope.translationX
        val y = if (targetView != null) (location[1] - own[1]).toFloat() else 0f
        envelope.animate().translationX(x).translationY(y).scaleX(0.3f).scaleY(0.3f).alpha(0f)
            .setDuration(FLY_DURATION)
            .withEndAction { removeView(envelope) }
            .start()
    }

    override fun onDetachedFromWindow() {
        // Clearing running and removing spawn stop new envelopes once the layout leaves the
        // window.
        running = false
        handler.removeCallbacks(spawn)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val SPAWN_INTERVAL = 300L
        const val FALL_DURATION = 2500L
        const val FLY_DURATION = 400L
    }
}
