package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

/**
 * On confirm, the current room is left through the controller held by RoomDataCenter.
 */
class ClickCloseConfirmCallback : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        RoomDataCenter.getInstance().controller.exitRoom()
    }
}
