/*
 * Request with roomId and roomManagerIsJoin strings plus ticketsPrice and maxJoinNumber ints,
 * which default to zero.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqOpenRoomWheel extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public int ticketsPrice;
        public int maxJoinNumber;
        public String roomManagerIsJoin;
    }
}
