/*
 * Request with roomId and userId plus a nullable Integer kicioutMinute left null unless set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqKickMic extends BaseReqEntity{

    public Option options = new Option();
    public class Option{
        public String roomId;
        public String userId;
        public Integer kicioutMinute;
    }
}
