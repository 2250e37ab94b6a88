/*
 * Shows a notification-settings prompt. The close icon dismisses it; the confirm text calls
 * PermissionUtil.navToSettingNotify and leaves the dialog open.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.permission.PermissionUtil

/**
 * 系统通知设置弹窗
 */
@Layout(R.layout.dialog_systematic_notification_setting)
class SystematicNotificationDialog : BaseDialog() {
    override fun init() {
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TouchDownTextView>(R.id.confirmTv)?.setOnClickListener {
            PermissionUtil.navToSettingNotify(context)
        }
    }

    /**
     * Set after super.onStart, once the dialog exists. Back presses and outside touches then
     * cannot close it, leaving the close icon as the only way out.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
