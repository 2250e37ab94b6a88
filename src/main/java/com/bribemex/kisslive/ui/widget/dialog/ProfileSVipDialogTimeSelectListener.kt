/*
 * Turns a chosen duration label into a timed kick of the shown user. The label's index in
 * timeArray picks the duration from times; for example, with labels [a, b] and times [10, 60],
 * choosing b gives 60. The kick is issued when showControl is set or the account is a GM, then the
 * click is reported and the dialog closed.
 */
package com.bribemex.kisslive.ui.widget.dialog

import java.util.ArrayList

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.util.log

class ProfileSVipDialogTimeSelectListener(
        private val times: ArrayList<Int>,
        private val timeArray: ArrayList<String>,
        private val showControl: Boolean,
        private val dialog: ProfileSVipDialog
) : CommonFilterDialog.OnSelectListener {
    override fun onSelect(what: String) {
        try {
            // timeArray labels map by index to times durations. An unknown label gives -1, and the
            // caught exception skips everything.
            val duration = times[timeArray.indexOf(what)]
            // Both branches make the same call; when neither condition holds, no kick is made, yet
            // the report and dismissal still run.
            if (showControl) {
                dialog.controller.capitalKickMic(dialog.userId, duration)
            } else if (UserAccountProvider.instance().isGm) {
                dialog.controller.capitalKickMic(dialog.userId, duration)
            }
            AppApi.uploadBehavior("聊天室页面", "", "点击", "用户资料", "踢出房间", "", dialog.userId)
            dialog.dismissAllowingStateLoss()
        } catch (e: Exception) {
            log(e.message)
        }
    }
}
