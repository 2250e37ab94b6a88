/*
 * Request bean for a room list filtered by tag and country, with row count and start values and a
 * time value.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqWorldRoomList extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public int rowStart;
        public int rows;
        public String tagId;
        public String countryId;
        /**
         * Primitive long, so it stays 0 unless the caller fills it in.
         */
        public long currentTimeMillis;
    }
}
