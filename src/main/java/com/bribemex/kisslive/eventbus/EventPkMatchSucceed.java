/*
 * Carries a user name and a userHead string, both set by the only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventPkMatchSucceed {
    public EventPkMatchSucceed(String userName, String userHead) {
        this.userName = userName;
        this.userHead = userHead;
    }

    public String userName;
    public String userHead;
}
