/*
 * On confirm of the chat hall mute prompt, runs room user management with action code 1 and
 * records the confirmation.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.util.behavior

class ProfileSVipDialogPublicRoomMuteConfirmCallback(
        private val dialog: ProfileSVipDialog
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        dialog.doRoomUserManage(1)
        behavior("聊天大厅", true, "禁言", "确认")
    }
}
