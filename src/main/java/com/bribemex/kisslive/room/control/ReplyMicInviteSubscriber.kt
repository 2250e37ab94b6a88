/*
 * Handles the answer to a mic invite reply request. Success does nothing. A server error toasts
 * the server's message, and a network failure toasts the net_error string.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class ReplyMicInviteSubscriber() : DefaultSubscriber<Any>() {
    override fun onSuccess(value: Any) {
    }

    override fun onApiError(code: Int, message: String, data: Any?) {
        message.toast()
    }

    override fun onNetError(message: String) {
        R.string.net_error.toast()
    }
}
