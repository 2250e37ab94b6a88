/*
 * Pairs a userId string with an isBlack boolean, both assigned straight from the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventBlackSuccess {
    public String userId;
    public boolean isBlack;
    public EventBlackSuccess(String userId,boolean isBlack){
        this.userId = userId;
        this.isBlack = isBlack;
    }
}
