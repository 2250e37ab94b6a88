/*
 * Answers the seat invitation invitationId; status is sent as a string, not an int.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqFeedbackSeatInvite
 */
public class ReqFeedbackSeatInvite extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String invitationId;
        public String status;//0：拒绝，1：同意
    }
}
