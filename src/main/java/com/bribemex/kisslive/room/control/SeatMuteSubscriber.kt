/*
 * Reports the result of a seat mute request. Every outcome is logged under the same tag with the
 * seat number and mute flag, so each log line can be matched to its request. The two error paths
 * also toast, either the server message or the net_error string.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class SeatMuteSubscriber(private val seatNum: Int, private val isMute: Boolean): DefaultSubscriber<Any>() {
    override fun onSuccess(data: Any?) {
        DebugLog.e("UZTOQBIYQJDLN", "调用【chatRoom/micMute】接口，seatNum = $seatNum , isMute = $isMute --> onSuccess")
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        DebugLog.e(
            "UZTOQBIYQJDLN",
            "调用【chatRoom/micMute】接口，seatNum = $seatNum , isMute = $isMute --> onApiError --> code = $code message = $message"
        )
        message.toast()
    }

    override fun onNetError(message: String?) {
        DebugLog.e(
            "UZTOQBIYQJDLN",
            "调用【chatRoom/micMute】接口，seatNum = $seatNum , isMute = $isMute --> onNetError --> message = $message"
        )
        R.string.net_error.toast()
    }
}
