/*
 * Empty marker whose explicit constructor does nothing, so only the type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 座位开关状态变化
 */
public class EventRingToggleChanged {
    public EventRingToggleChanged() {
    }
}
