package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.ToastManager

/**
 * Success needs no UI; API errors show the server text, network errors a fixed string.
 */
class ChangeSeatStateCallback : DefaultSubscriber<Any>() {

    override fun onSuccess(data: Any?) {

    }

    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        ToastManager.showShort(errorMsg)
    }

    override fun onNetError(errorMsg: String?) {
        ToastManager.showShort(R.string.net_error)
    }
}
