/*
 * Request with roomId, type, pkid and isClose, all carried as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqMutePkRoom extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String type;
        public String pkid;
        public String isClose;
    }
}
