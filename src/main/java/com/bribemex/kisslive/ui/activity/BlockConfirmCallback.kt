/*
 * On confirming the block dialog, asks the presenter to block the profile's user and records the
 * confirm click.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.behavior

internal class BlockConfirmCallback(
    private val activity: ProfileActivity
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        // When userId is null, both the block and the behavior event are skipped.
        activity.userId?.let {
            activity.presenter?.black(it, true)
            behavior("个人页面", true, "拉黑", "确认拉黑")
        }
    }
}
