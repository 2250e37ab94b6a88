/*
 * Holds room, person count, the two group user ids and round time, every value as a string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomStartP2PPk extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String pkPersonNum;
        public String groupAUserId;
        public String groupBUserId;
        public String roundTimeSeconds;
    }
}
