/*
 * Carries a tag id, int paging fields and a long timestamp field that stays 0 unless set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomList extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String tagId;
        public int rowStart;
        public int rows;
        public long currentTimeMillis;
    }
}
