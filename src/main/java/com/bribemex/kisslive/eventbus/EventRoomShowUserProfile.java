/*
 * Carries one user id, supplied through the only constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomShowUserProfile {

    public EventRoomShowUserProfile(String userId) {
        this.userId = userId;
    }

    public String userId;
}
