/*
 * Request whose static options carry only the roomId of a chat room.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetChatRoomListOnlineUser extends BaseReqEntity{
    public Option options = new Option();

    public static class Option{
        public String roomId;
    }
}
