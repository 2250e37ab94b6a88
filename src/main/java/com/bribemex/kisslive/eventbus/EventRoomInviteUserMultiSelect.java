/*
 * Carries one user id, given to its only constructor and kept publicly.
 */
package com.bribemex.kisslive.eventbus;

//选择邀请人员
public class EventRoomInviteUserMultiSelect {

    public EventRoomInviteUserMultiSelect(String userId) {
        this.userId = userId;
    }

    public String userId;
}
