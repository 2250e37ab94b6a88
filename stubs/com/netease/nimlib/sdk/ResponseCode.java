// Stand-in for the NetEase NIM SDK: the result code of a successful call.
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;

    private ResponseCode() {
    }
}
