/*
 * Flips the dialog's message-mute display from the state captured at construction, and sends no
 * behavior report.
 */
package com.bribemex.kisslive.ui.widget.dialog

class ProfileSVipDialogMessageMuteToggle(
        private val dialog: ProfileSVipDialog,
        private val isMessageMute: Boolean
) : () -> Unit {
    override fun invoke() {
        dialog.setMessageMute(!isMessageMute)
    }
}
