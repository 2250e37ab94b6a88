/*
 * Marker type whose explicit constructor does nothing and which holds no data.
 */
package com.bribemex.kisslive.eventbus;

public class EventPKR2RInvitationDeclined {
    public EventPKR2RInvitationDeclined() {
    }
}
