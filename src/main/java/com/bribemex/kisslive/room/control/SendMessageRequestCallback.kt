/*
 * Callback for a NIM chat room message send. On success, the sent message is wrapped as a RoomMsg
 * and queued with the room's other messages, and a send success event is posted. Failures and
 * exceptions are logged with the message uuid, reported through behavior and shown as a toast.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventSendMessageSuccess
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import org.greenrobot.eventbus.EventBus

/**
 * 房间发送消息的回调
 */
class SendMessageRequestCallback(
    private val message: ChatRoomMessage,
    private val controller: RoomController
) : RequestCallback<Void> {
    override fun onSuccess(v: Void?) {
        DebugLog.e("SUSQIQNERNDN", "消息发送成功, uuid = ${message.uuid}")
        RoomDataQueueCenter.getInstance().putRoomMessage(RoomMsg(message))
        EventBus.getDefault().post(EventSendMessageSuccess())
    }

    /**
     * Any code other than the two checked below falls back to the generic send error toast.
     */
    override fun onFailed(code: Int) {
        DebugLog.e("SUSQIQNERNDN", "消息发送失败 onFailed : uuid = ${message.uuid} , errorCode = $code")
        behavior("日志上报", true, "NIM Send Message OnFailed $code")
        // 禁言
        if (code == 423 || code == 13004) {
            toast(R.string.msg_banned)
        } else {
            toast(R.string.msg_send_error)
        }
    }

    override fun onException(e: Throwable?) {
        // This path reads the error text through the controller's weak context reference, so it
        // needs the room screen to still be held there.
        DebugLog.e("SUSQIQNERNDN", "消息发送失败 onException : uuid = ${message.uuid} , e = ${e?.message}")
        behavior("日志上报", true, "NIM Send Message onException ${e?.message}")
        (controller.mContext?.get()?.resources?.getString(
                R.string.msg_send_error
            )).toast()
    }

}
