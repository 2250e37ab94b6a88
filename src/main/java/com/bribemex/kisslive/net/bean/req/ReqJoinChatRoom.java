/*
 * Request whose options carry invitationInRoomId and roomId strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqJoinChatRoom extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String invitationInRoomId;
        public String roomId;
    }
}
