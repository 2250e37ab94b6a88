// Stand-in for the NetEase NIM SDK: an observer the SDK calls on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
