/*
 * Acts on videoId in roomId as type selects, also sending url and isPlay, which stays false unless
 * set.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqChatRoomVideoManage
 */
public class ReqChatRoomVideoManage extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String videoId;
        public String roomId;
        public boolean isPlay;
        public int type; //1：置顶，2：删除，3：置底
        public String url;
    }
}
