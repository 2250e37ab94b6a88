/*
 * Handles the answer to granting a user's request for a mic seat: success posts an EventBus event
 * carrying that user's id, an API error toasts the server's message, and a network error toasts
 * the generic net_error string.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAgreeApplySeatSuccess
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import org.greenrobot.eventbus.EventBus

class AgreeApplyMicCallback(
    private val userId: String
) : DefaultSubscriber<Any>() {
    override fun onSuccess(value: Any) {
        EventBus.getDefault().post(EventAgreeApplySeatSuccess(userId))
    }

    override fun onApiError(errorCode: Int, message: String, exceptionData: Any?) {
        message.toast()
    }

    override fun onNetError(message: String) {
        R.string.net_error.toast()
    }
}
