package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.ToastManager

/**
 * Toasts on failure only when sys is "0"; any other value keeps errors silent.
 */
class CloseP2PPKCallback(private val sys: String) : DefaultSubscriber<Any>() {

    override fun onSuccess(data: Any?) {

    }

    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        if ("0" == sys) {
            ToastManager.showShort(errorMsg)
        }
    }

    override fun onNetError(errorMsg: String?) {
        if ("0" == sys) {
            ToastManager.showShort(R.string.net_error)
        }
    }
}
