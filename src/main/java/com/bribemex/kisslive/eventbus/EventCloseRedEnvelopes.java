/*
 * Declares an empty body, so nothing but its type is passed along.
 */
package com.bribemex.kisslive.eventbus;

public class EventCloseRedEnvelopes {
    /**
     * 主播关闭红包后，通过此事件通知房间界面移除红包入口图标
     */
}
