/*
 * Defines only a no-arg constructor calling super and carries no payload.
 */
package com.bribemex.kisslive.eventbus;

public class EventBaiShunPaySuccessed {
    /**
     * 第三方H5充值页面支付成功事件通知
     */

    public EventBaiShunPaySuccessed() {
        super();
    }
}
