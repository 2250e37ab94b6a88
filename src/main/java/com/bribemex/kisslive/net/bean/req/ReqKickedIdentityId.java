/*
 * Request whose options carry a roomId and a kickedIdentityId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqKickedIdentityId extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String roomId;
        public String kickedIdentityId;
    }
}
