// Stand-in for the NetEase NIM SDK: the future its calls return; the outcome is known at once and its callback is posted to the main looper.
package com.netease.nimlib.server;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * Abort only sets a flag: the outcome was fixed when the future was made, so only a callback not
 * yet run is skipped. The real SDK's abort stops the request itself.
 */
public final class NimFuture<T> implements AbortableFuture<T> {
    private boolean done;
    private boolean aborted;
    private T result;
    private int code;
    private RequestCallback<T> callback;

    public static <T> NimFuture<T> success(T result) {
        NimFuture<T> future = new NimFuture<>();
        future.finish(result, 0);
        return future;
    }

    public static <T> NimFuture<T> failure(int code) {
        NimFuture<T> future = new NimFuture<>();
        future.finish(null, code);
        return future;
    }

    private synchronized void finish(T result, int code) {
        this.result = result;
        this.code = code;
        this.done = true;
        dispatch();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        dispatch();
    }

    @Override
    public synchronized boolean abort() {
        if (aborted) {
            return false;
        }
        aborted = true;
        return true;
    }

    private void dispatch() {
        final RequestCallback<T> target = callback;
        if (!done || target == null) {
            return;
        }
        callback = null;
        final T value = result;
        final int failure = code;
        NimServer.post(() -> {
            synchronized (NimFuture.this) {
                if (aborted) {
                    return;
                }
            }
            if (failure == 0) {
                target.onSuccess(value);
            } else {
                target.onFailed(failure);
            }
        });
    }
}
