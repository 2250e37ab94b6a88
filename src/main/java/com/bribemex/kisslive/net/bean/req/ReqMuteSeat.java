/*
 * Request with roomId and seatNum strings and an int muteStatus defaulting to zero.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqMuteSeat extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String seatNum;
        public int muteStatus;
    }
}
