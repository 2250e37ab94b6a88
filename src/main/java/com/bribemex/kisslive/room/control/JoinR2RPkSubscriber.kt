/*
 * Every callback here has an empty body, so API errors, network errors and success all end the
 * request with no toast, event or state change.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber

/**
 * 【加入PK】
 */
class JoinR2RPkSubscriber: DefaultSubscriber<BaseResponseEntity>() {
    override fun onApiError(errorCode: Int, errorMsg: String?, originData: Any?) {
    }

    override fun onNetError(errorMsg: String?) {
    }

    override fun onSuccess(data: BaseResponseEntity?) {
    }
}
