/*
 * Empty event class with a no-argument constructor and no state.
 */
package com.bribemex.kisslive.eventbus;

/**
 * eventbus Task小按钮显示
 */
public class EventHomeShowTask {

    public EventHomeShowTask() {
    }
}
