/*
 * Handles the answer to an unfollow request for one user: success posts the new follow status on
 * EventBus and toasts the cancel_follow text, an API error toasts the server's message, and a
 * network error is dropped silently.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toast
import androidx.fragment.app.FragmentActivity
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import org.greenrobot.eventbus.EventBus

class CancelAttentionCallback(
    private val toUserId: String,
    private val roomController: RoomController
) : DefaultSubscriber<Any>() {

    override fun onSuccess(value: Any) {
        // Status "2" marks the user as unfollowed; DoAttentionCallback posts "1" for a follow.
        EventBus.getDefault().post(EventAttentionStatus(toUserId, "2"))
        val mContext = roomController.mContext
        val activity: FragmentActivity? = mContext?.get()
        // When the controller no longer has an activity, this string is null and null is what
        // reaches toast.
        val cancelAttentionSuccessStr = activity?.resources?.getString(R.string.cancel_follow)
        cancelAttentionSuccessStr.toast()
    }

    override fun onApiError(errorCode: Int, message: String, exceptionData: Any?) {
        message.toast()
    }

    /**
     * Network failures show nothing to the user.
     */
    override fun onNetError(message: String) {

    }
}
