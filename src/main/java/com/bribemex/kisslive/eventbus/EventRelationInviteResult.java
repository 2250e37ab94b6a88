/*
 * Carries an invite id, a state string and a boxed success flag that may be null; the constructor
 * takes them in that order.
 */
package com.bribemex.kisslive.eventbus;

public class EventRelationInviteResult {
    public Boolean success;

    public EventRelationInviteResult(String inviteId, String state, Boolean success) {
        this.inviteId = inviteId;
        this.state = state;
        this.success = success;
    }

    public String state;
    public String inviteId;


}
