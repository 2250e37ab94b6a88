/*
 * Finishes a seat-kick request. Success runs the optional callback if one was given. API and
 * network errors toast their message only when showToast is true.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class KickOffSeatSubscriber(private val callback: (() -> Unit)?, private val showToast: Boolean) : DefaultSubscriber<Any>() {
    override fun onApiError(errorCode: Int, message: String, originData: Any?) {
        if (showToast) {
            message.toast()
        }
    }

    override fun onNetError(message: String) {
        if (showToast) {
            message.toast()
        }
    }

    override fun onSuccess(value: Any) {
        callback?.invoke()
    }
}
