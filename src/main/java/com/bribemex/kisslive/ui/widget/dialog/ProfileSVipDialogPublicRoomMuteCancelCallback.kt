/*
 * Records a behavior entry when the chat hall mute prompt is cancelled; nothing else changes.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.util.behavior

class ProfileSVipDialogPublicRoomMuteCancelCallback : CommonDialog.CancelCallback {
    override fun onCancel() {
        behavior("聊天大厅", true, "禁言", "取消")
    }
}
