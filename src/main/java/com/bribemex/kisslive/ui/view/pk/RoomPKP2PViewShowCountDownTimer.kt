/*
 * Drives the PK countdown shown in timeTV, ticking once per second from millisInFuture. Each tick
 * rewrites the remaining time. Once the time reads zero, a random sample of room members decides
 * whether this client sends the close request. Only clients whose current user lands in that
 * sample call closeP2PPK.
 */
package com.bribemex.kisslive.ui.view.pk

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.util.timer.CountDownTimer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RoomPKP2PViewShowCountDownTimer internal constructor(
    millisInFuture: Long,
    private val view: RoomPKP2PView
): CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        super.onTick(millisUntilFinished)
        try {
            // Remaining millis are formatted as UTC minutes and seconds behind a fixed "00:" hour
            // part; UTC stops the device time zone from shifting the value. Example: 65,000 ms
            // gives "00:01:05".
            view.findViewById<TextView>(R.id.timeTV)?.text =
                "00" + ":" + SimpleDateFormat("mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
                    Date(millisUntilFinished)
                )
            // Seconds are truncated, so any remainder under 1,000 ms (e.g. 800 ms) already reads
            // "00:00:00". This check can therefore fire on the last tick before millis reach zero.
            if (millisUntilFinished <= 0|| view.findViewById<TextView>(R.id.timeTV)?.text == "00:00:00") {
                // 随机取至多4名房间成员，若当前用户在其中则结束PK
                val list =
                    RoomMemberCache.instance.getMembers(RoomDataCenter.instance.roomId ?: "")?.values?.toList()?.shuffled()?.take(4)
                        ?: mutableListOf()
                for (user in list) {
                    if (user.userId == (UserAccountProvider.instance().userId ?: "")) {
                        // Reason "1" separates this timed close from the "0" sent by the
                        // close-button confirm. The person count uses pkPersonNum, else the view's
                        // normalPersonNum.
                        RoomDataCenter.instance.controller.closeP2PPK(
                            "1",
                            (RoomDataCenter.instance.pkState?.pkPersonNum
                                ?: view.normalPersonNum).toInt()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Failures in formatting or closing are only printed, so the tick returns normally.
            e.printStackTrace()
        }
    }
}
