/*
 * Empty marker whose explicit constructor does nothing and which stores no data.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomSeatSelected {

    public EventRoomSeatSelected() {
    }
}
