/*
 * Holds an amId string and a boxed Integer propNum, so propNum can be null, and unboxing a null
 * into an int throws.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Description:赠送道具成功
 */

public class EventSendPropSuccess {
    public String amId;
    public Integer propNum;

    public EventSendPropSuccess(String amId, Integer propNum) {
        this.amId = amId;
        this.propNum = propNum;
    }
}
