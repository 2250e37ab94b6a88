/*
 * Wraps one IMMessage instance, given to the only constructor and kept in a public mutable field.
 */
package com.bribemex.kisslive.eventbus;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 内容描述：状态栏通知点击
 */
public class EventNotificationClick {
    public EventNotificationClick(IMMessage message) {
        this.message = message;
    }

    public IMMessage message;
}
