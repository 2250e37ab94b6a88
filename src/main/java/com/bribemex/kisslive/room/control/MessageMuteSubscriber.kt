/*
 * Handles the result of a mute request: success runs the callback and then toasts success, an API
 * error toasts the server message, and a network failure toasts a generic net-error string.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast

/**
 * 禁言
 */
class MessageMuteSubscriber(private val callback: () -> Unit) : DefaultSubscriber<Any>() {

    override fun onSuccess(data: Any?) {
        callback.invoke()
        toast(R.string.successfully)
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        toast(message)
    }

    override fun onNetError(message: String?) {
        toast(R.string.net_error)
    }

}
