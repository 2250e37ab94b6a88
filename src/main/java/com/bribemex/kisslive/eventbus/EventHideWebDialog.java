package com.bribemex.kisslive.eventbus;

/**
 * eventbus  隐藏web 对话框
 */
public class EventHideWebDialog {

    /**
     * No fields: posting an instance is the whole message, and subscribers match on its type.
     */
    public EventHideWebDialog() {
    }
}
