/*
 * Carries one user id, set by the only constructor and left publicly mutable.
 */
package com.bribemex.kisslive.eventbus;

public class EventKickRoom {
    public EventKickRoom(String userId) {

        this.userId = userId;
    }
    public String userId;
}
