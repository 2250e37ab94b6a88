/*
 * Asks for the video play list of roomId, its only option field.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqChatRoomVideoPlayList
 */
public class ReqChatRoomVideoPlayList extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
