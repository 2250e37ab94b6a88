/*
 * Pairs a userId with isAttention, both strings stored unchanged; isAttention is text, not a
 * boolean.
 */
package com.bribemex.kisslive.eventbus;

public class EventAttentionStatus {
    public String userId;
    public String isAttention;
    public EventAttentionStatus(String userId,String isAttention){
        this.userId = userId;
        this.isAttention = isAttention;
    }
}
