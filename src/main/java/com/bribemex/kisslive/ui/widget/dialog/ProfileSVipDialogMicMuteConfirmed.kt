/*
 * Flips the dialog's mic-mute display from the captured state and passes the seat flag through
 * unchanged.
 */
package com.bribemex.kisslive.ui.widget.dialog

class ProfileSVipDialogMicMuteConfirmed(
        private val dialog: ProfileSVipDialog,
        private val isMicMuted: Boolean,
        private val isOnSeat: Boolean
) : () -> Unit {
    override fun invoke() {
        dialog.setMicMute(!isMicMuted, isOnSeat)
    }
}
