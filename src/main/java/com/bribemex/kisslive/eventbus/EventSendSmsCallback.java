/*
 * Reports an SMS send outcome as a type plus one payload; each constructor fills exactly one of
 * countTime, data or sendNum and leaves the other two null.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.net.bean.resp.RespCaptcha;

public class EventSendSmsCallback {
    public enum SmsCallbackType {
        SUCCESS, ERROR, CAPTCHA
    }

    /**
     * Defaults to SUCCESS, but every constructor overwrites it with its argument, even a null one.
     */
    public SmsCallbackType type = SmsCallbackType.SUCCESS;
    public Long countTime;
    public RespCaptcha data;

    public String sendNum;

    /**
     * A literal null as the second argument matches all three constructors, so the call needs a
     * cast to pick one.
     */
    public EventSendSmsCallback(SmsCallbackType type, Long countTime) {
        this.type = type;
        this.countTime = countTime;
    }

    public EventSendSmsCallback(SmsCallbackType type, RespCaptcha data) {
        this.type = type;
        this.data = data;
    }

    public EventSendSmsCallback(SmsCallbackType type, String sendNum) {
        this.type = type;
        this.sendNum = sendNum;
    }
}
