/*
 * Carries jsFun, taken from the caller or, with no argument, set to a fixed default.
 */
package com.bribemex.kisslive.eventbus;

public class EventHaveMethods {
    public String jsFun;

    public EventHaveMethods(String jsFun) {
        this.jsFun = jsFun;
    }

    public EventHaveMethods() {
        jsFun = "2";
    }
}
