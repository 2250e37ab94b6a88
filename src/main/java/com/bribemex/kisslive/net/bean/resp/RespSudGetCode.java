/*
 * Exposes a nullable code and a nullable boxed Long expiry through getters, and unboxing a null
 * expiry into a long throws NullPointerException.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespSudGetCode {
    @Nullable
    private Long expireTime;

    @Nullable
    private String code;

    @Nullable
    public final Long getExpireTime() {
        return expireTime;
    }

    @Nullable
    public final String getCode() {
        return code;
    }
}
