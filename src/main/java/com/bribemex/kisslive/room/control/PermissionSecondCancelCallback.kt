/*
 * Cancel handler for the second permission prompt that changes no state.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class PermissionSecondCancelCallback : CommonDialog.CancelCallback
{
    override fun onCancel()
    {
        //什么也不用做
    }
}
