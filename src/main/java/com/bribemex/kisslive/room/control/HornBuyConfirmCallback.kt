/*
 * Confirm handler for the horn purchase dialog that hands the purchase to the current room's
 * controller.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class HornBuyConfirmCallback : CommonDialog.ConfirmCallback
{
    override fun onConfirm()
    {
        RoomDataCenter.getInstance().controller.buyHorn()
    }
}
