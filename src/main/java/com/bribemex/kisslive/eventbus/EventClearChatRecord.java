/*
 * Has no fields or methods; an instance conveys only its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventClearChatRecord {
    /**
     * 用户点清除消息记录的时候就会移除会话记录，移除后消息列表页需要关闭此会话页面
     */
}
