/*
 * Hosts the room content and slides the message area up with the soft keyboard. setupViews
 * registers with EventBus, inflates the layout, adds a RoomActionBarView when it can and creates
 * the KeyboardMonitor. The first animateSoftKeyboard call knows no keyboard height, so it only
 * registers a listener. When the keyboard shows while the room is open, the listener stores the
 * height and starts the show animation. Later calls reuse cached AnimatorSets until
 * cancelAnimators drops them.
 */
package com.bribemex.kisslive.room.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomEmojiShowOrHide
import com.bribemex.kisslive.core.app.App
import com.bribemex.kisslive.util.ViewUtils
import com.bribemex.kisslive.util.keyboard.KeyboardMonitor
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.room.RoomViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 房间内容视图
 */
open class RoomContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Pixel height from KeyboardMonitor; 0 means unknown, and only the first report while the room
     * is open is kept.
     */
    var mSoftKeyboardHeight = 0

    protected var keyboardMonitor: KeyboardMonitor? = null


    private var showAnimator: AnimatorSet? = null
    private var hideAnimator: AnimatorSet? = null


    private fun registerKeyboardListener() {
        keyboardMonitor?.addKeyboardListener(object :
            KeyboardMonitor.KeyboardListener {
            override fun onKeyboardShow(height: Int) {
                // Once a height is stored, further show events are ignored and start no animation
                // from here.
                if (mSoftKeyboardHeight != 0) return
                val activity = context as BaseActivity
                val viewModel = activity.getViewModel(RoomViewModel::class.java)
                // The height is recorded only when the activity's RoomViewModel exists and reports
                // the room open; otherwise the event is dropped and the height stays 0.
                if (viewModel != null && viewModel.isRoomOpen()) {
                    mSoftKeyboardHeight = height
                    ViewUtils.logDebug("keyboardHeight $height mSoftKeyboardHeight $mSoftKeyboardHeight")
                    animateSoftKeyboard(true)
                }
            }

            override fun onKeyboardHide(height: Int) {

            }
        }, true)
    }

    private fun addRoomActionBar() {
        val roomManager = App.component.roomManager
        val topActivityRef = roomManager.topActivityRef
        if (topActivityRef != null) {
            val activity = topActivityRef.get()
            if (activity != null) {
                // Returns quietly if the layout has no action bar container; the bar is built with
                // the room manager's top activity, not this view's context.
                val actionBarLayout = findViewById<ConstraintLayout>(R.id.layout_room_action_bar) ?: return
                val roomActionBarView = RoomActionBarView(activity)
                actionBarLayout.addView(
                    roomActionBarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    /**
     * 设置View
     */
    override fun setupViews() {
        // EventBus throws when the same subscriber registers twice, so registration is guarded;
        // onDetachedFromWindow undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        inflate(context, 2131559028, this)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).setup()
        addRoomActionBar()
        val activity = context as BaseActivity
        keyboardMonitor = KeyboardMonitor(activity)
    }

    /**
     * 取消动画
     */
    override fun cancelAnimators() {
        showAnimator?.cancel()
        showAnimator = null
        hideAnimator?.cancel()
        hideAnimator = null
    }

    override fun animateSoftKeyboard(show: Boolean) {

        // With no known height there is nothing to animate; the listener calls back here with show
        // true once a height arrives.
        if (mSoftKeyboardHeight == 0) {
            registerKeyboardListener()
            return
        }

        if (show) {
            // An existing animator is cancelled and restarted from its start values rather than
            // rebuilt.
            if (showAnimator != null) {
                showAnimator?.cancel()
            } else {
                showAnimator = createKeyboardAnimator(true)
            }
            showAnimator?.start()
        } else {
            if (hideAnimator != null) {
                hideAnimator?.cancel()
            } else {
                hideAnimator = createKeyboardAnimator(false)
            }
            hideAnimator?.start()
        }
    }

    fun createKeyboardAnimator(show: Boolean): AnimatorSet {
        // Example: height 800 gives translationY 0 to -800 and background alpha 0 to 0.6 for show,
        // and the reverse for hide, over 250 ms.
        val animHg = mSoftKeyboardHeight.toFloat()
        val startTransName = if (show) 0f else -animHg
        val endTransName = if (show) -animHg else 0f
        val animatorSet = AnimatorSet()
        val alphaStart = if (show) 0f else 0.6f
        val alphaEnd = if (show) 0.6f else 0f
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(findViewById<View>(R.id.layout_room_message), "translationY", startTransName, endTransName),
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_msgbg), "alpha", alphaStart, alphaEnd),
        )
        animatorSet.duration = 250
        animatorSet.startDelay = if (show) 100 else 50
        return animatorSet
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventRoomEmojiShowOrHide) {

    }

}
