// Stand-in for the NetEase NIM SDK: the result callback of a QChat media call.
package com.netease.nimlib.sdk.qcmedia;

public interface QCMCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
