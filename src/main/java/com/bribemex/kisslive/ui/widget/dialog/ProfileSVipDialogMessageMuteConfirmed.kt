/*
 * Runs after a message mute: flips the dialog's mute display from the captured state and reports
 * the click, so the report depends on this callback being invoked.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.net.apis.AppApi

class ProfileSVipDialogMessageMuteConfirmed(
        private val dialog: ProfileSVipDialog,
        private val isMessageMute: Boolean
) : () -> Unit {
    override fun invoke() {
        dialog.setMessageMute(!isMessageMute)
        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "禁止发言", "", dialog.userId)
    }
}
