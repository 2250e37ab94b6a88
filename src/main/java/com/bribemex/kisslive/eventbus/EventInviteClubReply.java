/*
 * Pairs a userId with an inviteStatus, both strings stored as given, with the status unchecked.
 */
package com.bribemex.kisslive.eventbus;

public class EventInviteClubReply {
    public String userId;
    public String inviteStatus;
    public EventInviteClubReply(String userId,String inviteStatus){
        this.userId = userId;
        this.inviteStatus = inviteStatus;
    }
}
