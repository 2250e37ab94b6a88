/*
 * Holds a room id, a type string and two int paging fields, which stay 0 unless set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomContribute extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String type;
        public int rowStart;
        public int rows;
    }
}
