/*
 * Pairs a giftId string with an int amount, both stored unchecked from the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventGiftSend {
    public String giftId;
    public int amount;
    public EventGiftSend(String giftId,int amount){
        this.giftId = giftId;
        this.amount = amount;
    }
}
