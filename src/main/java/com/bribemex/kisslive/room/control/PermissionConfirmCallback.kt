/*
 * Confirm handler for the permission dialog that changes no state.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class PermissionConfirmCallback : CommonDialog.ConfirmCallback
{
    override fun onConfirm()
    {
        //什么也不用做
    }
}
