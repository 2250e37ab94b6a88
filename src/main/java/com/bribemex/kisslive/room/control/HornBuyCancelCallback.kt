/*
 * Cancel handler for the horn purchase dialog that leaves all state unchanged.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class HornBuyCancelCallback : CommonDialog.CancelCallback
{
    override fun onCancel()
    {
        //什么也不做
    }
}
