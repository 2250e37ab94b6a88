/*
 * Marker type whose explicit no-arg constructor does nothing and which stores no data.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 修改资料
 */
public class EventProfileUpdate {

    public EventProfileUpdate() {
    }
}
