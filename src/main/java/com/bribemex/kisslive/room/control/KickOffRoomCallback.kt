/*
 * Receives the chat-room SDK's answer to a member kick. Success toasts the localized success text
 * and posts EventKickRoom for userId so subscribers can react. Failure codes and exceptions are
 * only logged.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventKickRoom
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import com.netease.nimlib.sdk.RequestCallback

import org.greenrobot.eventbus.EventBus

class KickOffRoomCallback(private val roomController: RoomController, private val userId: String) : RequestCallback<Void> {
    override fun onSuccess(param: Void?) {
        // The text is looked up through mContext?.get(), so if either is null the toast receives
        // null instead of the string.
        toast(roomController.mContext?.get()?.resources?.getString(R.string.successfully))
        EventBus.getDefault().post(EventKickRoom(userId))
    }

    override fun onFailed(code: Int) {
        log("kickMic $code")
    }

    override fun onException(exception: Throwable?) {
        log("kickMic ${exception?.message}")
    }
}
