/*
 * Carries a pk id, room id and sys string, with an int person count that defaults to 0, unlike the
 * String count in ReqRoomStartP2PPk.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomTerminalRoomPk extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String pkId;
        public String roomId;
        public String sys;
        public int pkPersonNum;
    }
}
