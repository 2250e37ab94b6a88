/*
 * Has an empty body and conveys nothing beyond its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventFirstPayDismiss {
    /**
     * 收到首冲20/150元移除event时通知首页首冲失效
     */
}
