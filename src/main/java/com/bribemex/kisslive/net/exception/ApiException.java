package com.bribemex.kisslive.net.exception;

import java.io.IOException;

/**
 * A reply whose common.status is not 0: code is common.reset (the business code), the message is
 * common.desc.
 */
public class ApiException extends IOException {

    private final int code;
    private final Object data;

    /**
     * A reset that is no number gives code -1.
     */
    public ApiException(String reset, String message, Object data) {
        super(message);
        int parsed;
        try {
            parsed = Integer.parseInt(reset.trim());
        } catch (Exception e) {
            parsed = -1;
        }
        this.code = parsed;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
