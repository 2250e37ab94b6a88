/*
 * Groups integer API result codes as shared constants for comparing against response codes.
 */
package com.bribemex.kisslive.net.okhttp;

public interface ApiCode {

    // 是否成功
    int CODE_SUCCESS = 0;
    // token错误
    int CODE_TOKEN_ERROR = 30001;
    // 结果错误
    int CODE_RESULT_ERROR = 1;
    int CODE_MODE_PROTECT = 3000100;
}
