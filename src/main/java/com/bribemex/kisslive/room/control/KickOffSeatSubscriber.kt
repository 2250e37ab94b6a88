package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.ToastManager

/**
 * The callback runs only on success, and a null callback makes success silent. Errors toast only
 * when showToast is true.
 */
class KickOffSeatSubscriber(private val callback: (() -> Unit)?, private val showToast: Boolean) : DefaultSubscriber<Any>() {
    override fun onApiError(errorCode: Int, message: String, originData: Any?) {
        if (showToast) {
            ToastManager.showShort(message)
        }
    }

    override fun onNetError(message: String) {
        if (showToast) {
            ToastManager.showShort(message)
        }
    }

    override fun onSuccess(value: Any) {
        callback?.invoke()
    }
}
