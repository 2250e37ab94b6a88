/*
 * Kicks the given user out of the room through the controller when the confirm dialog is
 * confirmed.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class KickConfirmCallback(
    private val controller: RoomController,
    private val userId: String
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        controller.ludoKickOffRoom(userId)
    }
}
