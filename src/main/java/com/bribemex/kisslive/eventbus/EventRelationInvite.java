/*
 * Carries a relation type, an invite id and the sender's head string, all supplied together
 * through the only constructor and kept in public mutable fields.
 */
package com.bribemex.kisslive.eventbus;

public class EventRelationInvite {
    public String relationType;
    public String inviteId;
    public String fromUserHead;

    public EventRelationInvite(String relationType, String inviteId, String fromUserHead) {
        this.relationType = relationType;
        this.inviteId = inviteId;
        this.fromUserHead = fromUserHead;
    }
}
