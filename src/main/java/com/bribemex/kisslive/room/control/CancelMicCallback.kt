/*
 * Success of a mic-cancel request does nothing; both API and network failures toast the message
 * passed in.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class CancelMicCallback : DefaultSubscriber<Any>() {
    override fun onSuccess(value: Any) {

    }

    override fun onApiError(errorCode: Int, message: String, exceptionData: Any?) {
        message.toast()
    }

    override fun onNetError(message: String) {
        message.toast()
    }

}
