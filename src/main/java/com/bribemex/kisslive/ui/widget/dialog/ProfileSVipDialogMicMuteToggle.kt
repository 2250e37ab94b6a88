/*
 * Has the same effect as ProfileSVipDialogMicMuteConfirmed: the mic display is set opposite to the
 * captured state.
 */
package com.bribemex.kisslive.ui.widget.dialog

class ProfileSVipDialogMicMuteToggle(
        private val dialog: ProfileSVipDialog,
        private val isMicMuted: Boolean,
        private val isOnSeat: Boolean
) : () -> Unit {
    override fun invoke() {
        dialog.setMicMute(!isMicMuted, isOnSeat)
    }
}
