/*
 * On confirm, shows loading and asks the controller to revoke the shown user's admin role, and
 * ProfileSVipDialogRemoveAdminResult ends loading. The click is reported immediately.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.net.apis.AppApi

class ProfileSVipDialogRemoveAdminCallback(
        private val dialog: ProfileSVipDialog
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        dialog.showLoading()
        dialog.controller.updateAdmin(dialog.userId, false, ProfileSVipDialogRemoveAdminResult(dialog))
        AppApi.uploadBehavior("聊天室页面", "", "点击", "移除成员", "确定", "", dialog.userId)
    }
}
