/*
 * Generic callback that reports either a result of type T, or a failure message with an integer
 * code.
 */
package com.bribemex.kisslive.net.callback;

/*
 * 一般网络请求 回调
 *
 */
public interface CallBack<T> {

    void onSuccess(T data);

    void onFailed(String msg, int code);

}
