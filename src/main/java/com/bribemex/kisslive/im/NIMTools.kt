@file:JvmName("NIMToolsKt")

package com.bribemex.kisslive.im

/**
 * Readable text for a NIM SDK result code, for logs and debug toasts. Unknown codes keep the raw
 * number in the text.
 */
fun Int.getNIMSDKErrorCodeDesc(): String {
    return when (this) {
        200 -> "success"
        301 -> "account banned"
        302 -> "wrong account or password"
        403 -> "no permission"
        404 -> "target does not exist"
        408 -> "request timed out"
        414 -> "invalid parameter"
        415 -> "network connection failed"
        416 -> "too many requests"
        417 -> "already logged in elsewhere"
        419 -> "limit exceeded"
        422 -> "account disabled"
        500 -> "server error"
        503 -> "server busy"
        508 -> "expired"
        509 -> "invalid operation"
        1000 -> "local operation failed"
        else -> "unknown code $this"
    }
}
