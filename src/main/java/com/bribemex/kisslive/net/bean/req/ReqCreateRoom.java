/*
 * Creates a room from a name, a cover and an announcement, all strings that stay null unless set.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCreateRoom
 * @Description 创建房间
 *
 */
public class ReqCreateRoom extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomName;
        public String roomCover;//封面
        public String roomAnnouncement;//公告
    }

}
