/*
 * Moves a user from currentSeatNum to targetSeatNum in roomId, also sending leftUserId and
 * rightUserId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqExchangeSeat extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;

        public int currentSeatNum;
        public int targetSeatNum;

        public String leftUserId;
        public String rightUserId;
    }
}
