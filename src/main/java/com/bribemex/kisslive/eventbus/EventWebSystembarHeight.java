/*
 * Wraps one int height set by the constructor; no unit or range is enforced.
 */
package com.bribemex.kisslive.eventbus;

public class EventWebSystembarHeight {


    public int height;
    public EventWebSystembarHeight(int height) {
        this.height = height;
    }
}
