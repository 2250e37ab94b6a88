/*
 * Handles the result of a mic mute or unmute request for one user. Every outcome is logged with
 * the user id and mute flag, toasts appear only when showToast is set, and only success invokes
 * the callback.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast

/**
 * 开麦、闭麦
 */
class MicMuteSubscriber(
    private val userId: String?,
    private val isMute: Boolean,
    private val showToast: Boolean,
    private val callback: () -> Unit,
) : DefaultSubscriber<Any>() {

    override fun onApiError(code: Int, message: String?, data: Any?) {
        DebugLog.e("UZTOQBIYQJDLN", "调用【chatRoom/prohibitMic】接口，userId = $userId , isMute = $isMute" +
                " --> onApiError --> code = $code message = $message")
        if (showToast) {
            toast(message)
        }
    }

    override fun onNetError(message: String?) {
        DebugLog.e("UZTOQBIYQJDLN", "调用【chatRoom/prohibitMic】接口，userId = $userId , isMute = $isMute" +
                " --> onNetError --> message = $message")
        if (showToast) {
            toast(R.string.net_error)
        }
    }

    override fun onSuccess(data: Any?) {
        DebugLog.e("UZTOQBIYQJDLN", "调用【chatRoom/prohibitMic】接口，userId = $userId , isMute = $isMute" +
                " --> onSuccess")
        if (showToast) {
            toast(R.string.successfully)
        }
        // Runs after the optional toast; neither error path calls it, so callers that rely on the
        // callback get no signal on failure.
        callback.invoke()
    }

}
