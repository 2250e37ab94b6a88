package com.bribemex.kisslive.nim.chatroom.helper;

/**
 * Single-method callback delivering a success flag and a typed result.
 */
public interface SimpleCallback<T> {

    /**
     * 回调方法
     * @param success
     * @param result
     */
    void onResult(boolean success, T result);
}
