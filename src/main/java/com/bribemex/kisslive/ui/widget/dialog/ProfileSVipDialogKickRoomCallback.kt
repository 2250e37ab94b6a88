/*
 * Handles the reply to a kick-from-room request. Every outcome ends the dialog's loading state and
 * shows a toast. Only success also posts EventKickRoom with the shown user's id on the default
 * EventBus.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventKickRoom
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toastNow
import com.netease.nimlib.sdk.RequestCallback

import org.greenrobot.eventbus.EventBus

class ProfileSVipDialogKickRoomCallback(
        private val dialog: ProfileSVipDialog
) : RequestCallback<Void> {
    override fun onSuccess(result: Void?) {
        toastNow(R.string.successfully)
        EventBus.getDefault().post(EventKickRoom(dialog.userId))
        dialog.hideLoading()
    }

    override fun onFailed(code: Int) {
        // A failure code and an exception are both logged under "kickMic" and show the same
        // network error toast.
        log("kickMic $code")
        toastNow(R.string.net_error)
        dialog.hideLoading()
    }

    override fun onException(exception: Throwable?) {
        log("kickMic ${exception?.message}")
        toastNow(R.string.net_error)
        dialog.hideLoading()
    }
}
