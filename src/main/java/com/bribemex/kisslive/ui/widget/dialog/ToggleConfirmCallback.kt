/*
 * Forwards the confirm of the seat-mode prompt to RoomApplySeatListDialog.toggle.
 */
package com.bribemex.kisslive.ui.widget.dialog

class ToggleConfirmCallback(private val dialog: RoomApplySeatListDialog) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        dialog.toggle()
    }
}
