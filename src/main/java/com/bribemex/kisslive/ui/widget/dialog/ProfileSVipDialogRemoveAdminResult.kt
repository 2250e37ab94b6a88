/*
 * Ends loading for an admin-revoke reply and, only on success, sets the role to neither admin nor
 * member.
 */
package com.bribemex.kisslive.ui.widget.dialog

class ProfileSVipDialogRemoveAdminResult(
        private val dialog: ProfileSVipDialog
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        dialog.hideLoading()
        if (success) {
            dialog.setRole(false, false)
        }
    }
}
