/*
 * On confirm, asks the controller to mute the shown user's messages, and
 * ProfileSVipDialogMessageMuteConfirmed updates the dialog when the controller invokes it.
 */
package com.bribemex.kisslive.ui.widget.dialog

class ProfileSVipDialogMessageMuteCallback(
        private val dialog: ProfileSVipDialog,
        private val isMessageMute: Boolean
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        dialog.controller.messageMute(dialog.userId, true, ProfileSVipDialogMessageMuteConfirmed(dialog, isMessageMute))
    }
}
