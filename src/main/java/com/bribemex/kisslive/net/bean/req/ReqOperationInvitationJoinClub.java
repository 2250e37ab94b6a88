/*
 * Request whose options carry joinClubId and an inviteStatus string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqOperationInvitationJoinClub extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String joinClubId;
        public String inviteStatus;
    }
}
