/*
 * Carries one user id, passed to its only constructor and stored in a public field.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomInviteUserMultiUnselect {

    public EventRoomInviteUserMultiUnselect(String userId) {
        this.userId = userId;
    }

    public String userId;
}
