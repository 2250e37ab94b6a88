/*
 * Cancel handler for the permission dialog that changes no state.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class PermissionCancelCallback : CommonDialog.CancelCallback
{
    override fun onCancel()
    {
        //什么也不用做
    }
}
