/*
 * Defines only a no-arg constructor calling super and carries no payload.
 */
package com.bribemex.kisslive.eventbus;

public class EventHkysPaySuccessed {
    /**
     * 支付宝充值成功后支付宝跳到应用商店，然后点击返回时此页面会接收到次event，需要关闭H5充值页面，告诉服务器充值成功
     */

    public EventHkysPaySuccessed() {
        super();
    }
}
