/*
 * Callback for inserting a group message into local storage, as its log text names it. A non-null
 * result is passed to the advanced message listener as a new message, and a send success event is
 * posted. The message is then sent on through IMServerSendFileMsgManage along with ext. A null
 * result does nothing. Errors are reported and toasted.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventSendMessageSuccess
import com.bribemex.kisslive.im.manager.ChatMessageManager
import com.bribemex.kisslive.im.server_send_file_msg.IMServerSendFileMsgManage
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.greenrobot.eventbus.EventBus

/**
 * 房间发送消息的回调
 */
class SendMessageValueCallback(val ext: String): V2TIMValueCallback<V2TIMMessage> {
    override fun onSuccess(t: V2TIMMessage?) {
        DebugLog.e("WMAGCXZEZBDG", "_")
        DebugLog.e(
            "WMAGCXZEZBDG", "insertGroupMessageToLocalStorage --> onSuccess --> msgID = ${t?.msgID}, fromAccount = ${t?.userID}")
        t?.let {
            DebugLog.e("WMAGCXZEZBDG", "调用 onRecvNewMessage 方法 -->")
            ChatMessageManager.getInstance().v2TIMAdvancedMsgListener.onRecvNewMessage(it)
            EventBus.getDefault().post(EventSendMessageSuccess())

            // This runs after the local display steps and passes ext through unchanged.
            IMServerSendFileMsgManage.sendMessage(it, ext)
        }
    }

    override fun onError(code: Int, desc: String?) {
        behavior("日志上报", true, "NIM Send Message OnFailed $code")
        toast(R.string.msg_send_error)
    }
}
