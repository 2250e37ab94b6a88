// Stand-in for the Tencent IM SDK: the result callback of a call that returns a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T result);

    void onError(int code, String desc);
}
