/*
 * Ends a request that may have shown a loading view. When showLoading is true, every outcome first
 * hides the controller's loading view. API errors then toast the server's message, network errors
 * toast the fixed net_error string, and success does nothing more.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast

class JoinRoomWheelSubscriber(private val showLoading: Boolean, private val roomController: RoomController) : DefaultSubscriber<Any>() {
    override fun onApiError(errorCode: Int, errorMsg: String?, originData: Any?) {
        if (showLoading){
            roomController.hideLoading()
        }
        toast(errorMsg)
    }

    override fun onNetError(errorMsg: String?) {
        if (showLoading){
            roomController.hideLoading()
        }
        toast(R.string.net_error)
    }

    override fun onSuccess(data: Any?) {
        if (showLoading){
            roomController.hideLoading()
        }
    }
}
