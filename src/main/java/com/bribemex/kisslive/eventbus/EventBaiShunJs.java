/*
 * Holds a public jsCode string that starts empty rather than null before assignment.
 */
package com.bribemex.kisslive.eventbus;

public class EventBaiShunJs {
    public String jsCode="";

    public EventBaiShunJs() {
        super();
    }
}
