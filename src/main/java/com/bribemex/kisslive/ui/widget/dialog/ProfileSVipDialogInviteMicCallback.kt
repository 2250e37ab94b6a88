/*
 * On confirm, asks the room controller to invite the shown user to a seat with no callback and
 * reports the click; the dialog stays open.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter

class ProfileSVipDialogInviteMicCallback(
        private val dialog: ProfileSVipDialog
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        RoomDataCenter.instance.controller.inviteSeat(dialog.userId, null)
        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "邀请上麦", "", dialog.userId)
    }
}
