package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.ToastManager

/**
 * Only failures matter to the user here; both API and network messages are shown verbatim.
 */
class CancelMicCallback : DefaultSubscriber<Any>() {
    override fun onSuccess(value: Any) {

    }

    override fun onApiError(errorCode: Int, message: String, exceptionData: Any?) {
        ToastManager.showShort(message)
    }

    override fun onNetError(message: String) {
        ToastManager.showShort(message)
    }

}
