/*
 * Carries an integer count, which stays 0 when the no-arg constructor is used.
 */
package com.bribemex.kisslive.eventbus;

public class EventP2PMsgNum {

    public EventP2PMsgNum() {
    }

    public EventP2PMsgNum(int num) {
        this.num = num;
    }

    public int num;
}
