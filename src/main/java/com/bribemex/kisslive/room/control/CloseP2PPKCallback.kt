/*
 * Success of the close request does nothing.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class CloseP2PPKCallback(private val sys: String) : DefaultSubscriber<Any>() {

    override fun onSuccess(data: Any?) {

    }

    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        // Errors are shown only when sys is "0"; any other value keeps both failure paths silent.
        if ("0" == sys) {
            errorMsg.toast()
        }
    }

    override fun onNetError(errorMsg: String?) {
        if ("0" == sys) {
            R.string.net_error.toast()
        }
    }
}
