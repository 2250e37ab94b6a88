/*
 * On confirm, asks the room-wide controller to cancel the mic with no callback, then closes the
 * profile dialog without waiting for a result.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.room.data.RoomDataCenter

class ProfileSVipDialogCancelMicCallback(
        private val dialog: ProfileSVipDialog
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        RoomDataCenter.instance.controller.cancelMic(null)
        dialog.dismissAllowingStateLoss()
    }
}
