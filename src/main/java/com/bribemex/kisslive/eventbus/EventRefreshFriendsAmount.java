/*
 * Pairs an integer amount with a type string, both set together in the only constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：刷新好友个数
 */
public class EventRefreshFriendsAmount {
    public int amount;
    public String type;

    public EventRefreshFriendsAmount(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
