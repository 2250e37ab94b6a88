/*
 * Counts down once per second from a shared counter and writes each value to a TextView on the
 * main thread. When the counter drops below zero it calls LudoAI.start() only if mySelf is true,
 * then hides the countdown.
 */
package com.bribemex.kisslive.ui.view

import android.widget.TextView
import com.bribemex.kisslive.util.LudoAI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class CountDownJob(private val times: Ref.IntRef, private val mySelf: Boolean, private val countView: TextView, private val playerView:LudoPlayerView, private val tv: TextView) {
    suspend fun run() {
        while (true) {
            // The loop ends only on a negative value, so 0 is still shown for a full second.
            // Starting at 3 shows 3, 2, 1, 0 and finishes after about four seconds.
            if (times.element < 0) {
                if (mySelf) {
                    LudoAI.start()
                }
                withContext(Dispatchers.Main) {
                    playerView.hideCountDown(tv)
                }
                break
            } else {
                withContext(Dispatchers.Main) {
                    countView.text = times.element.toString()
                }
            }
            delay(1000)
            // The count is decremented through the shared reference, so any other holder of it
            // sees the change.
            times.element--
        }
    }

}
