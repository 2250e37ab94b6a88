/*
 * Paged request with roomId, rowStart and rows, plus a long currentTimeMillis, all numbers
 * defaulting to zero.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomClubMemberList extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public int rowStart;
        public int rows;
        public long currentTimeMillis;
    }
}
