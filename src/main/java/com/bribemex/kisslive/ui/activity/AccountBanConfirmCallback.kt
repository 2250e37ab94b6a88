/*
 * Handles the profile dialog's confirm button by asking the server to ban the shown account
 * through ChatRoomApi.accountBan with the activity's userId. The activity's loading indicator is
 * shown first and hidden again on each of the three outcomes (success, API error, network error),
 * and each outcome ends in a toast.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.toastNow

internal class AccountBanConfirmCallback(
    private val activity: ProfileActivity
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        activity.showLoading()
        ChatRoomApi.accountBan(this.activity.userId).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onSuccess(data: Any?) {
                activity.hideLoading()
                toastNow(R.string.successfully)
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                activity.hideLoading()
                toastNow(message)
            }

            override fun onNetError(message: String?) {
                activity.hideLoading()
                toastNow(R.string.net_error)
            }
        })
    }
}
