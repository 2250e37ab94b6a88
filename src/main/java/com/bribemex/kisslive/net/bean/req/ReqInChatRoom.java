/*
 * Request whose options carry roomId, roomPwd and invitationInRoomId strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqInChatRoom extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String roomId;
        public String roomPwd;
        public String invitationInRoomId;
    }
}
