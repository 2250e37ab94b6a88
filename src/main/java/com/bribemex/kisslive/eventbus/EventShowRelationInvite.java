/*
 * Four public strings, with userId and userName declared on one line, all null until assigned.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Description:邀请关系成功
 */
public class EventShowRelationInvite {
    public String relationType;
    public String userHead;

    public String userId , userName;
}
