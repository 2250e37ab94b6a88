/*
 * Checked exception that carries a user-facing message alongside the underlying cause, readable
 * through getMsg.
 */
package com.bribemex.kisslive.engine.audiomix;

/**
 * 录音异常类
 */

public class RecordException extends Exception {

    private final String msg;

    public RecordException(String msg, Throwable cause) {
        super(cause);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
