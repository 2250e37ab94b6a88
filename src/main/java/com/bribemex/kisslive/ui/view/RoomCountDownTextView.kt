/*
 * A text view that counts seconds down using RoomCountDownController ticks. setCountDownSecond
 * stores the value and calls start, which subscribes to the ticks. Each tick lowers the value and
 * shows it; at zero the view unsubscribes, hides itself and calls onTimeOut. Detaching from the
 * window also unsubscribes.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.util.StringUtil

class RoomCountDownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), RoomCountDownController.RoomCountDownListener {

    private var countDownSecond = 0

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RoomCountDownController.getInstance().unregisterObserver(this)
    }

    /**
     * 设置倒计时时间
     */
    fun setCountDownSecond(countDownSecond: Int) {
        this.countDownSecond = countDownSecond
        start()
    }

    fun start(){
        // A zero or negative value hides the view and calls onTimeOut immediately, without
        // subscribing.
        if (countDownSecond > 0) {
            text = StringUtil.parseTime(countDownSecond)
            visibility = VISIBLE
            RoomCountDownController.getInstance().registerObserver(this)
        } else {
            visibility = GONE
            this.listener?.onTimeOut()
        }
    }

    override fun countUpdate() {
        // Starting at 3, ticks show 2, 1 and 0; on the third tick the view unsubscribes, and the
        // hide is posted after the final text update so it runs afterwards.
        countDownSecond -= 1//更新界面前 先减一
        post {
            text = StringUtil.parseTime(countDownSecond)
            visibility = VISIBLE
        }
        if(countDownSecond <= 0) {
            RoomCountDownController.getInstance().unregisterObserver(this@RoomCountDownTextView)
            post {
                visibility = GONE
                listener?.onTimeOut()
            }
        }
    }

    interface TimeOutListener {
        fun onTimeOut()
    }

    /**
     * Must be set before start for an immediate timeout to reach it; a null listener means
     * timeouts are silent.
     */
    var listener: TimeOutListener? = null
}
