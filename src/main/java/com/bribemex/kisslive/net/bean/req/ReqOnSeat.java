/*
 * Request with roomId, userId and seatNum plus leftUserId and rightUserId, all as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqOnSeat extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String roomId;
        public String userId;
        public String seatNum;
        public String leftUserId;
        public String rightUserId;
    }

}
