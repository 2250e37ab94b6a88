package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

/**
 * Cancel adds no action of its own, so closing the dialog this way has no further effect.
 */
class ClickCloseCancelCallback : CommonDialog.CancelCallback {
    override fun onCancel() {

    }
}
