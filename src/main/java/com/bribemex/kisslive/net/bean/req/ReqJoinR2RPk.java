/*
 * Request whose options carry a roomId and a pkId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqJoinR2RPk extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String pkId;
    }
}
