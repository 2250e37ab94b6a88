/*
 * Confirm handler that empties the room's message queue once the user accepts the dialog.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class ClearMsgListConfirmCallback : CommonDialog.ConfirmCallback
{
    override fun onConfirm()
    {
        RoomDataQueueCenter.getInstance().clearMessageList()
    }
}
