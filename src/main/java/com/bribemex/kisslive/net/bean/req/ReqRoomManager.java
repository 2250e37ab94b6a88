/*
 * Names a room, the user being operated on, and an int operation type.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomManager extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String operatedUserId;
        public int type;
    }
}
