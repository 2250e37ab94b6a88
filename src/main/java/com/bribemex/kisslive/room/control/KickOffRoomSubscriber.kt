/*
 * Handles the server's reply to removing userId from the current room. API and network errors show
 * their message as a toast. On success the next step depends on the IM backend: NIM kicks the
 * member through the chat-room service and leaves the outcome to KickOffRoomCallback, while TIM
 * toasts and posts EventKickRoom at once.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventKickRoom
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomService

import org.greenrobot.eventbus.EventBus

class KickOffRoomSubscriber(private val userId: String, private val roomController: RoomController) : DefaultSubscriber<Any>() {
    override fun onApiError(errorCode: Int, message: String, originData: Any?) {
        message.toast()
    }

    override fun onNetError(message: String) {
        message.toast()
    }

    override fun onSuccess(value: Any) {
        // These are two separate ifs, so if neither backend is active a successful reply does
        // nothing.
        if (IMManager.isNIM()) {
            NIMClient.getService(ChatRoomService::class.java)
                .kickMember(RoomDataCenter.instance.roomId, userId, null)
                .setCallback(KickOffRoomCallback(roomController, userId))
        }
        if (IMManager.isTIM()) {
            toast(roomController.mContext?.get()?.resources?.getString(R.string.successfully))
            EventBus.getDefault().post(EventKickRoom(userId))
        }
    }
}
