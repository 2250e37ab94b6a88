/*
 * Marker type with an empty no-arg constructor and no fields.
 */
package com.bribemex.kisslive.eventbus;

public class EventRingShow {
    public EventRingShow() {
    }
}
