/*
 * Handles the answer to a follow request: success posts the new follow status and toasts the
 * do_follow text. An API error shows the server's message in a dialog with a confirm button, and a
 * network error is ignored.
 */
package com.bribemex.kisslive.room.control

import androidx.fragment.app.FragmentActivity
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.toast
import org.greenrobot.eventbus.EventBus

class DoAttentionCallback(private val toUserId: String) : DefaultSubscriber<Any>() {
    override fun onSuccess(value: Any) {
        // Status "1" marks the user as followed, against "2" after an unfollow.
        EventBus.getDefault().post(EventAttentionStatus(toUserId, "1"))
        R.string.do_follow.toast()
    }
    override fun onApiError(errorCode: Int, message: String, exceptionData: Any?) {
        // The activity comes from RoomDataCenter's controller, since this callback holds no
        // controller.
        val mContext = RoomDataCenter.getInstance().controller.mContext
        val activity: FragmentActivity? = mContext?.get()
        // With no activity left, the error is dropped and no dialog is shown.
        if (null != activity) {
            DialogProvider.showCommonDialog(
                message,
                activity.resources?.getString(R.string.confirm)
            ).show(activity.supportFragmentManager, "DoAttentionFailedDialog", activity)
        }

    }

    override fun onNetError(message: String) {

    }
}
