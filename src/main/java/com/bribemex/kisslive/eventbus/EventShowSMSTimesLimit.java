/*
 * Holds a single behaviorTitle string that starts null and is set directly.
 */
package com.bribemex.kisslive.eventbus;

public class EventShowSMSTimesLimit {
    public String behaviorTitle;
}
