/*
 * Passes the result of an admin update to the optional callback: true on success, and false after
 * a toast on either kind of failure.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast

class UpdateAdminSubscriber(private val callback: ((isSuccess: Boolean) -> Unit)?) :
    DefaultSubscriber<Any>() {
    override fun onSuccess(data: Any?) {
        callback?.invoke(true)
    }

    override fun onApiError(
        code: Int,
        info: String?,
        submitData: Any?
    ) {
        // The server's message is shown as given, while a network failure shows a fixed string
        // instead.
        toast(info)
        callback?.invoke(false)
    }

    override fun onNetError(info: String?) {
        toast(R.string.net_error)
        callback?.invoke(false)
    }
}
