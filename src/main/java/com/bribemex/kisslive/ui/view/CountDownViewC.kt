/*
 * Countdown badge that shows mm:ss until an end time read from MMKV for the current user, or hides
 * its text when that time has passed. setCountDownTime takes the first set stored timestamp in a
 * fixed priority order, cancels any timer already running, and starts a one-second timer that
 * rewrites the text. onDetachedFromWindow cancels and drops the timer. setStyle swaps the two
 * backgrounds between the guide and lottery looks.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.timer.CountDownTimer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CountDownViewC @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TouchDownConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {

    init {
        inflate(getContext(), R.layout.view_count_down_c, this)
    }

    private var countDownTimer: CountDownTimer? = null
    private var date: Date? = null

    /**
     * 防止view detach后，线程不停止
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 设置倒计时组件
     */
    fun setCountDownTime() {
        // Now plus 30 * 60 * 1000 + 15 * 60 ms, that is 1,800,900 ms ahead.
        var defaultEndTime = System.currentTimeMillis() + 30 * 60 * 1000 + 15*60
        // Each key ends with the current userId, or with nothing when the userId is null; missing
        // values read as 0.
        val thirdEndTime =
            MMKVUtil.getInstance().decodePrimitive("thirdPopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L

        val successEndTimeF =
            MMKVUtil.getInstance().decodePrimitive("successPopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L

        val successEndTimeS =
            MMKVUtil.getInstance().decodePrimitive("successPopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L

        // Unlike the other keys, a missing guide-first value falls back to defaultEndTime instead
        // of 0.
        val guideEndTimeF =
            MMKVUtil.getInstance().decodePrimitive("guidePopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: defaultEndTime

        val guideEndTimeS =
            MMKVUtil.getInstance().decodePrimitive("guidePopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L

        // Priority is third, success second, success first, guide second, then guide first. Guide
        // first wins only if it differs from defaultEndTime. All of these are compared with
        // System.currentTimeMillis, so they are treated as epoch milliseconds.
        val endTime = if (thirdEndTime != 0L) {
            thirdEndTime
        } else if(successEndTimeS != 0L){
            successEndTimeS
        }else if(successEndTimeF != 0L){
            successEndTimeF
        }else if(guideEndTimeS != 0L){
            guideEndTimeS
        }else if(guideEndTimeF != defaultEndTime){
            guideEndTimeF
        }else{
            defaultEndTime
        }
        // A past end time hides the text and returns without starting a new timer.
        if (endTime < System.currentTimeMillis()) {
            findViewById<AppCompatTextView>(R.id.viewText)?.gone()
            return
        }
        findViewById<AppCompatTextView>(R.id.viewText)?.visible()

        //倒计时逻辑
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
        // Counts down the remaining milliseconds in 1000 ms steps; for example, five minutes left
        // gives 300,000.
        countDownTimer = object : CountDownTimer(endTime - System.currentTimeMillis(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                super.onTick(millisUntilFinished)
                try {
                    // For example, 125,000 ms shows "02:05". Hours are not shown, so 3,700,000 ms
                    // shows "01:40".
                    date = Date(millisUntilFinished)
                    // format the remaining duration, not a local clock time
                    findViewById<AppCompatTextView>(R.id.viewText)?.text =
                        SimpleDateFormat("mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date!!)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    // If formatting throws, the text is hidden rather than left stale.
                    findViewById<AppCompatTextView>(R.id.viewText)?.gone()
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * 设置样式
     */
    fun setStyle(style: Constants.CountDownViewCStyle) {
        //lottery | guide
        when(style){
           Constants.CountDownViewCStyle.guide ->{
               findViewById<AppCompatImageView>(R.id.viewBackground)?.setBackgroundResource(R.mipmap.bg_count_down_c1)
               findViewById<AppCompatTextView>(R.id.viewText)?.setBackgroundResource(R.mipmap.bg_time_kuang1)
           }
            Constants.CountDownViewCStyle.lottery ->{
                findViewById<AppCompatImageView>(R.id.viewBackground)?.setBackgroundResource(R.mipmap.bg_count_down_c)
                findViewById<AppCompatTextView>(R.id.viewText)?.setBackgroundResource(R.mipmap.bg_time_kuang)
            }
        }
    }
}
