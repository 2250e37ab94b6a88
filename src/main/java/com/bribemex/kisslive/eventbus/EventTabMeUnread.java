/*
 * Pairs an unread flag with a count; nothing ties them, so they can disagree.
 */
package com.bribemex.kisslive.eventbus;

public class EventTabMeUnread {

    public boolean unread;//是否有未读消息
    public int number;//未读消息数

    public EventTabMeUnread(boolean unread, int number) {
        this.unread = unread;
        this.number = number;
    }
}
