/*
 * Holds activity type and id strings, both of which are null after the no-arg constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventRedEnvelopeWarFinish {
    public EventRedEnvelopeWarFinish() {
    }

    public String activityType;
    public String activityId;
}
