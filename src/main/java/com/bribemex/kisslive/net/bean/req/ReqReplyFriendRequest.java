/*
 * Request whose options carry an applyId and an applyStatus string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReplyFriendRequest extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String applyId;
        public String applyStatus;
    }
}
