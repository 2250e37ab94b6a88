/*
 * Reports a play music request to the caller's lambda. Success passes 0 and "success", and a
 * server error passes its code and its message, or an empty string.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toastNow

class SendReqPlayMusicSubscriber(private val callback: (code: Int, msg: String) -> Unit) :
    DefaultSubscriber<BaseResponseEntity>() {
    override fun onSuccess(entity: BaseResponseEntity?) {
        callback(0, "success")
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        callback(code, message ?: "")
    }

    /**
     * A network error only toasts; the lambda is not called.
     */
    override fun onNetError(message: String?) {
        toastNow(message)
    }
}
