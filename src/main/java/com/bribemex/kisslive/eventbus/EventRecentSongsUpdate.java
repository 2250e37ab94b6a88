/*
 * Marker type with an empty explicit constructor and no fields.
 */
package com.bribemex.kisslive.eventbus;

public class EventRecentSongsUpdate {

    public EventRecentSongsUpdate() {
    }
}
