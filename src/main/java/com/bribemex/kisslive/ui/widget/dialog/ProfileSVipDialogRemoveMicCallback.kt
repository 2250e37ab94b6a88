/*
 * On confirm, asks the controller to kick the shown user from the mic, passing false, and
 * ProfileSVipDialogKickMicDone hides the mic controls once it is invoked.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.net.apis.AppApi

class ProfileSVipDialogRemoveMicCallback(
        private val dialog: ProfileSVipDialog
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        dialog.controller.kickMic(dialog.userId, false, ProfileSVipDialogKickMicDone(dialog))
        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "移除麦序", "", dialog.userId)
    }
}
