/*
 * Request whose options carry an inviteId and an isAccept string flag.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRelationInvite extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String inviteId;
        public String isAccept;
    }
}
