/*
 * Declares no fields, so only its type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

public class EventFirstPayConsume {
    /**
     * 如果首冲一档有剩余时间，首冲一档自个计时，接收到此事件时更新页面
     */
}
