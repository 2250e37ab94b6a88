/*
 * Logs a behavior event when the kick-out confirmation dialog is cancelled; no player is removed.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.sudGameType

class KickOutCancelCallback: CommonDialog.CancelCallback {

    override fun onCancel() {
        AppApi.uploadBehavior("聊天室页面", null, "点击", sudGameType, "对局准备页面", "踢人确认", "取消")
    }
}
