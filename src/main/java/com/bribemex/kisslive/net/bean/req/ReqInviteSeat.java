/*
 * Request whose options carry roomId, otherUserId and seatNum, all as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqInviteSeat extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String otherUserId;
        public String seatNum;
    }
}
