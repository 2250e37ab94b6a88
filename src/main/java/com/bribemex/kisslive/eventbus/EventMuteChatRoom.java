/*
 * Carries one mutable boolean, which stays false until it is assigned.
 */
package com.bribemex.kisslive.eventbus;

public class EventMuteChatRoom {

    public boolean muteChatRoom;
}
