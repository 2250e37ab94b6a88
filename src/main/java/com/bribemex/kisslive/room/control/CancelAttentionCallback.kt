package com.bribemex.kisslive.room.control

import androidx.fragment.app.FragmentActivity
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.ToastManager
import org.greenrobot.eventbus.EventBus

class CancelAttentionCallback(
    private val toUserId: String,
    private val roomController: RoomController
) : DefaultSubscriber<Any>() {

    /**
     * Posts status "2" for this user (the follow call posts "1"), then toasts the cancel text.
     */
    override fun onSuccess(value: Any) {
        EventBus.getDefault().post(EventAttentionStatus(toUserId, "2"))
        val mContext = roomController.mContext
        // The controller keeps only a weak reference to the activity; if it is gone, the toast
        // text is null.
        val activity: FragmentActivity? = mContext?.get()
        val cancelAttentionSuccessStr = activity?.resources?.getString(R.string.cancel_follow)
        ToastManager.showShort(cancelAttentionSuccessStr)
    }

    override fun onApiError(errorCode: Int, message: String, exceptionData: Any?) {
        ToastManager.showShort(message)
    }

    override fun onNetError(message: String) {

    }
}
