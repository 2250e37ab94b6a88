/*
 * Marker type whose explicit constructor does nothing, so the object holds no data.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Name:通知
 */
public class EventNotification {

    public EventNotification() {
    }
}
