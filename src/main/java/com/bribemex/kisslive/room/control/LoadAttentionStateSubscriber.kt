/*
 * Requests the attention status for userId and broadcasts it. Success posts an
 * EventAttentionStatus that pairs userId with the returned attentionStatus. API errors are
 * toasted, and network errors are dropped silently.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.net.bean.resp.RespAttentionStatus
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

import org.greenrobot.eventbus.EventBus

class LoadAttentionStateSubscriber(private val userId: String) : DefaultSubscriber<RespAttentionStatus>() {
    override fun onApiError(errorCode: Int, message: String, originData: Any?) {
        message.toast()
    }

    override fun onNetError(message: String) {
    }

    override fun onSuccess(value: RespAttentionStatus) {
        EventBus.getDefault().post(EventAttentionStatus(userId, value.attentionStatus))
    }
}
