/*
 * Subscriber for a stop request where all three outcome handlers are empty, so neither results nor
 * errors reach the user.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

class StopR2RPkSubscriber : DefaultSubscriber<BaseResponseEntity>() {
    override fun onSuccess(response: BaseResponseEntity?) {

    }

    override fun onApiError(
        code: Int,
        info: String?,
        submitData: Any?
    ) {
    }

    override fun onNetError(info: String?) {
    }
}
