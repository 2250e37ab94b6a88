/*
 * Same room id and table-type string as ReqRoomPlayingGame, but without paging or charge fields.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomPlayingGameEntrance extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String gameTableTypeArray;
    }
}
