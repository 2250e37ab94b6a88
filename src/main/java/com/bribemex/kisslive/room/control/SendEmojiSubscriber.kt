/*
 * Handles the result of sending an emoji. Success is ignored, and errors toast either the server
 * message or the net_error string.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.toast

class SendEmojiSubscriber : DefaultSubscriber<Any>() {
    override fun onSuccess(data: Any?) {
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        toast(message)
    }

    override fun onNetError(message: String?) {
        toast(R.string.net_error)
    }
}
