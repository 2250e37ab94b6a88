/*
 * Optionally carries a jsFun string: the no-arg constructor leaves it null, and the other
 * constructor sets it.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 录像
 */
public class EventOpenVideoRecord {

    public String jsFun;

    public EventOpenVideoRecord(String jsFun) {
        this.jsFun = jsFun;
    }

    public EventOpenVideoRecord() {
    }
}
