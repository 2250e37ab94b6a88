/*
 * Carries a time value as a String, stored unparsed from the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventChooseTime {
    public String time;
    public EventChooseTime(String time){
        this.time = time;
    }
}
