/*
 * Handles the admin-grant reply: loading always ends, but only on success does it toast and mark
 * the user as admin, passing the member flag through.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.toast

class ProfileSVipDialogAddAdminResult(
        private val dialog: ProfileSVipDialog,
        private val view: TouchDownImageView,
        private val isMember: Boolean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        dialog.hideLoading()
        if (success) {
            toast(view.context.getString(R.string.room_add_admin_result))
            dialog.setRole(true, isMember)
        }
    }
}
