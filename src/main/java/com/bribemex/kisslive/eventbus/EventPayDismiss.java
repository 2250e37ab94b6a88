/*
 * Carries a single show flag, set through its only constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：支付结果
 */
public class EventPayDismiss {


    public boolean show;

    public EventPayDismiss(boolean show) {
        this.show = show;
    }
}
