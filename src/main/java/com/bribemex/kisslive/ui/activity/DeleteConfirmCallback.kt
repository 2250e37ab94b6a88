/*
 * On confirm, passes the profile's userId to the presenter's delete call; nothing runs without a
 * presenter.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

internal class DeleteConfirmCallback(
    private val activity: ProfileActivity
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        activity.presenter?.delete(activity.userId)
    }
}
