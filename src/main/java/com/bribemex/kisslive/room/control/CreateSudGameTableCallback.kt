/*
 * Handles the answer to a create-table request through the room controller that RoomDataCenter
 * holds, not one passed in. Loading is hidden on every outcome. A non-null room is passed to
 * createSudGameSuccess, and failures toast either the server's message or net_error.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.toast

class CreateSudGameTableCallback : DefaultSubscriber<RespDominoJoinRoom>() {

    override fun onSuccess(room: RespDominoJoinRoom?) {
        RoomDataCenter.getInstance().controller.hideSudGameLoading()
        // A null body only hides the loading, with no toast and no success handling.
        if (null != room) {
            RoomDataCenter.getInstance().controller.createSudGameSuccess(room)
        }
    }

    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        RoomDataCenter.getInstance().controller.hideSudGameLoading()
        errorMsg.toast()
    }

    override fun onNetError(errorMsg: String?) {
        RoomDataCenter.getInstance().controller.hideSudGameLoading()
        R.string.net_error.toast()
    }

}
