/*
 * Asks for seat seatNum in roomId, also sending leftUserId and rightUserId; seatNum reads 0 if
 * left unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqApplySeat extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;

        public int seatNum;

        public String leftUserId;
        public String rightUserId;
    }
}
