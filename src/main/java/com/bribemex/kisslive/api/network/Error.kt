package com.bribemex.kisslive.api.network

/**
 * Client-side failure kinds of the coroutine requests: key is the code that MyAppException carries,
 * value its message.
 */
enum class Error(val key: Int, val value: String) {
    UNKNOWN(1000, "Unknown error"),
    PARSE_ERROR(1001, "Could not read the server reply"),
    NETWORK_ERROR(1002, "Network error"),
    SSL_ERROR(1004, "Secure connection failed"),
    TIMEOUT_ERROR(1006, "Network timed out");
}
