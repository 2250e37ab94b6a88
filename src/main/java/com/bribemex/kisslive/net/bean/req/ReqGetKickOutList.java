/*
 * Request whose options carry the roomId for the kick-out list.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetKickOutList extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String roomId;
    }
}
