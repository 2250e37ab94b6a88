/*
 * On confirm, logs the target user and seat, asks the controller to mute that user's mic and
 * reports the click. ProfileSVipDialogMicMuteConfirmed later flips the dialog's mic display.
 */
package com.bribemex.kisslive.ui.widget.dialog

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.net.apis.AppApi

class ProfileSVipDialogMicMuteCallback(
        private val dialog: ProfileSVipDialog,
        private val isMicMuted: Boolean,
        private val isOnSeat: Boolean
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "【用户信息面板】 --> userId: ${dialog.userId} , seatNum: ${dialog.seatNum}")
        DebugLog.e("UZTOQBIYQJDLN", "对目标用户执行 【禁麦】")
        // the third parameter keeps its default value
        dialog.controller.micMute(dialog.userId, true, callback = ProfileSVipDialogMicMuteConfirmed(dialog, isMicMuted, isOnSeat))
        // The report is sent as soon as the request starts, whatever its result, unlike the
        // display change, which waits for the callback.
        AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "禁止发声", "", dialog.userId)
    }
}
