/*
 * Callback for sending a Tencent IM message. On success, the sent message is handed to the app's
 * advanced message listener as a newly received one, so it follows the same path as incoming
 * messages. A send success event is then posted. Errors are reported through behavior and toasted.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventSendMessageSuccess
import com.bribemex.kisslive.im.manager.ChatMessageManager
import com.bribemex.kisslive.util.LogHelper
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import org.greenrobot.eventbus.EventBus

class SendMessageSendCallback() : V2TIMSendCallback<V2TIMMessage> {
    override fun onProgress(progress: Int) {
        // Progress updates only log an empty string.
        LogHelper.logFromIM("")
    }

    override fun onSuccess(t: V2TIMMessage?) {
        ChatMessageManager.getInstance().v2TIMAdvancedMsgListener.onRecvNewMessage(t)
        EventBus.getDefault().post(EventSendMessageSuccess())
    }

    override fun onError(code: Int, desc: String?) {
        behavior("日志上报", true, "NIM Send Message OnFailed $code")
        toast(R.string.msg_send_error)
    }
}
