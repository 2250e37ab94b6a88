/*
 * Displays a countdown as 00:mm:ss in the text view of an inflated layout, running until a
 * deadline timestamp read from MMKV. setCountDownTime picks that deadline from per-user keys,
 * using one set of keys for the success popup and another otherwise, and falls back to 30 minutes
 * from now. A deadline already in the past hides the view. Otherwise any running timer is replaced
 * by one whose ticks reformat the remaining time, and detaching from the window cancels and drops
 * the timer.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.timer.CountDownTimer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CountDownViewH @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    private var date: Date? = null
    /**
     * Kept so a later setCountDownTime call or detaching from the window can cancel the running
     * timer.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun initView() {
        inflate(context, R.layout.view_count_down_h, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun setCountDownTime(isSuccessPopup: Boolean){
        // Fallback deadline of 1,800,900 ms (30 minutes plus 900 ms) from now, used when a
        // first-timestamp key has nothing stored.
        val defaultEndCount = System.currentTimeMillis() + (1000 * 60 * 30 + 900)
        val time: Long
        if (isSuccessPopup) {
            val time1 = MMKVUtil.getInstance().decodePrimitive("successPopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: defaultEndCount
            val time2 = MMKVUtil.getInstance().decodePrimitive("successPopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L

            // A stored second timestamp wins; otherwise time1 is used, which is already
            // defaultEndCount when nothing was stored.
            time = if (time2 != 0L) {
                time2
            } else {
                if (time1 != defaultEndCount) time1 else defaultEndCount
            }
        } else {
            val time1 = MMKVUtil.getInstance().decodePrimitive("thirdPopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L
            val time2 = MMKVUtil.getInstance().decodePrimitive("guidePopupEntranceCountTimestampFirst${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: defaultEndCount
            val time3 = MMKVUtil.getInstance().decodePrimitive("guidePopupEntranceCountTimestampSecond${UserAccountProvider.instance().userId ?: ""}", Long::class.java) ?: 0L

            // Priority is the third-popup second timestamp, then the guide second timestamp, then
            // the guide first timestamp or the default; 0 means nothing is stored.
            time = if (time1 == 0L) {
                if (time3 != 0L) {
                    time3
                } else {
                    if (time2 != defaultEndCount) time2 else defaultEndCount
                }
            }else {
                time1
            }
        }
        // The deadline has already passed, so the view is hidden and no timer is started.
        if (time < System.currentTimeMillis()) {
            gone()
            return
        }
        // Cancel before replacing, so the earlier timer stops instead of writing to the same text
        // view alongside the new one.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(
            time - System.currentTimeMillis(),
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                super.onTick(millisUntilFinished)
                try {
                    // Example: 1,500,000 ms left formats as 25:00 in mm:ss under UTC and is shown
                    // as 00:25:00, because the hours are always the literal 00.
                    date = Date(millisUntilFinished)
                    findViewById<AppCompatTextView>(R.id.viewText)?.let { view ->
                        val sdf = date?.let { date ->
                            // Remaining time is a duration, so format it in UTC
                            SimpleDateFormat(
                                "mm:ss",
                                Locale.ENGLISH
                            ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
                        }
                        view.text = "00:$sdf"
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    this@CountDownViewH.gone()
                }

            }
        }
        countDownTimer?.start()
    }
}
