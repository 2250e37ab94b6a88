/*
 * Targets seat seatNum of table tableId for a seat lock change.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqDominoSeatLock extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String tableId;
        public int seatNum;

    }
}
