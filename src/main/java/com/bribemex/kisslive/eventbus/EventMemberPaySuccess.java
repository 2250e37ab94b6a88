/*
 * Marker type whose explicit no-arg constructor does nothing and stores no data.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 会员支付完成返回房间
 */
public class EventMemberPaySuccess {

    public EventMemberPaySuccess() {
    }
}
