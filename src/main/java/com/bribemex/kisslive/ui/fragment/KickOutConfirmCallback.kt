/*
 * On confirming the kick-out dialog, logs the confirm click and then asks the room controller to
 * remove the player at the given table seat. Nothing is removed when no game controller exists.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.sudGameType

class KickOutConfirmCallback(
    private val tableId: String,
    private val seatNum: Int,
): CommonDialog.ConfirmCallback {

    override fun onConfirm() {
        AppApi.uploadBehavior("聊天室页面", null, "点击", sudGameType, "对局准备页面", "踢人确认", "确认")
        RoomDataCenter.instance.controller.sudGameRoomController?.kickOutDominoPlayer(tableId, seatNum)
    }
}
