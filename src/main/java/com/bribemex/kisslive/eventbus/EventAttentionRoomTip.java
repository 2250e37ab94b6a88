/*
 * Declares no fields or methods, so an instance conveys only its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventAttentionRoomTip {
    /**
     * 开启语聊房前如果开启会出现此事件，页面收到后弹出关注房主提示
     */
}
