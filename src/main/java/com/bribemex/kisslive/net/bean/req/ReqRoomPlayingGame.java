/*
 * Carries a room id, an int charge flag and paging, plus game table types packed into one string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomPlayingGame extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public int isCharge;
        public int rowStart;
        public int rows;
        public String gameTableTypeArray;
    }
}
