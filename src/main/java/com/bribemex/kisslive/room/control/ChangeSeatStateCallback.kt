package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

/**
 * Success is ignored; an API failure toasts the server's message and a network failure toasts the
 * generic net_error string.
 */
class ChangeSeatStateCallback : DefaultSubscriber<Any>() {

    override fun onSuccess(data: Any?) {

    }

    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        errorMsg.toast()
    }

    override fun onNetError(errorMsg: String?) {
        R.string.net_error.toast()
    }
}
