/*
 * Carries an error code, message, log text and server reset code for a failed request. It is built
 * either from an Error entry or from raw server values.
 */
package com.bribemex.kisslive.api.network

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication

class MyAppException : Exception {
    var errCode: Int = 0//错误码
    var errorMsg: String = ""//错误消息
    var errorLog: String? = null//错误消息

    // 服务端返回的错误码
    var errorResetCode: Int = 0 //错误码

    constructor(error: Error, e: Throwable?) {
        this.errCode = error.key
        this.errorMsg = error.value
        this.errorLog = e?.message
    }

    constructor(
        errCode: Int,
        resetCode: String?,
        errorMsg: String?,
        error: String? = ""
    ) : super(errorMsg) {
        this.errorMsg = errorMsg ?: AppApplication.mContext.getString(R.string.net_error)
        this.errCode = errCode
        this.errorLog = error ?: this.errorMsg
        // A null reset code becomes -1, and a non-numeric one makes toInt throw.
        this.errorResetCode = (resetCode ?: "-1").toInt()
    }

}
