/*
 * Contains no fields or methods; an instance signals only by its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventFriendMatchMaxUpdate {
    /**
     *  收到消息通知后，通过此事件通关主页解锁更多好友
     */
}
