/*
 * Confirms making the shown user a room admin: it shows loading and asks the controller to grant
 * admin, and ProfileSVipDialogAddAdminResult handles the reply.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.TouchDownImageView

class ProfileSVipDialogAddAdminCallback(
        private val dialog: ProfileSVipDialog,
        private val view: TouchDownImageView,
        private val isMember: Boolean
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        dialog.showLoading()
        dialog.controller.updateAdmin(dialog.userId, true, ProfileSVipDialogAddAdminResult(dialog, view, isMember))
        // The behavior report is sent when the request starts, so it is logged even if the grant
        // later fails.
        AppApi.uploadBehavior("聊天室页面", "", "点击", "在线列表", "管理", "设定为管理员", RoomDataCenter.instance.roomId)
    }
}
