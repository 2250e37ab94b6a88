/*
 * Carries a room id, a room password and an invitationInRoomId, all as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomVerifyJoin extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String roomPwd;
        public String invitationInRoomId;
    }
}
