/*
 * Asks for the current play information of the video in roomId.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqChatRoomVideoGetPlayInfo
 */
public class ReqChatRoomVideoGetPlayInfo extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
