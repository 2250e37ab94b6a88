// Stand-in for the NetEase NIM SDK: an asynchronous call that can be abandoned before its callback fires.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
