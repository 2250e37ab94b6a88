/*
 * Carries a room id and int paging fields that default to 0.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomThemeList extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public int rowStart;
        public int rows;
    }
}
