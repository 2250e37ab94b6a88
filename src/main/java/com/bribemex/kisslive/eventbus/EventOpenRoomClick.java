/*
 * Marker type with an empty no-arg constructor and no fields.
 */
package com.bribemex.kisslive.eventbus;

public class EventOpenRoomClick {

    public EventOpenRoomClick() {
    }
}
