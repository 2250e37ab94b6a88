/*
 * Carries the userId string given to its constructor in a public field.
 */
package com.bribemex.kisslive.eventbus;

public class EventAgreeApplySeatSuccess {
    public String userId;
    public EventAgreeApplySeatSuccess(String userId){
        this.userId = userId;
    }
}
