// Stand-in for the NetEase NIM SDK: the handle of an asynchronous call; its callback fires on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
