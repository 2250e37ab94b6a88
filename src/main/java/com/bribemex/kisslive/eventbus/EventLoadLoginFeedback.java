/*
 * Marker type with an empty constructor and no fields, distinguished only by its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventLoadLoginFeedback {
    public EventLoadLoginFeedback() {

    }
}
