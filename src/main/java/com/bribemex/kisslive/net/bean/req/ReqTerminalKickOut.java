/*
 * Names a room and a target user id, both as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqTerminalKickOut extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String targetUserId;
    }
}
