/*
 * Marker type whose explicit no-arg constructor does nothing and which holds no data.
 */
package com.bribemex.kisslive.eventbus;

public class EventRoomNetBrokenReConnect {

    public EventRoomNetBrokenReConnect() {
    }
}
