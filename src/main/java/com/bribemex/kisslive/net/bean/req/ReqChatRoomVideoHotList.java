/*
 * Asks for the hot video list of roomId, its only option field.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqChatRoomVideoHotList
 */
public class ReqChatRoomVideoHotList extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
