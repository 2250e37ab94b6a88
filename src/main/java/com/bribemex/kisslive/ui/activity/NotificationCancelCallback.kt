/*
 * When the dialog is cancelled, stores "1" through setOpenBackGroundNotificationSwitchCache and
 * does nothing else.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.setOpenBackGroundNotificationSwitchCache

class NotificationCancelCallback: CommonDialog.CancelCallback {

    override fun onCancel() {
        setOpenBackGroundNotificationSwitchCache("1")
    }
}
