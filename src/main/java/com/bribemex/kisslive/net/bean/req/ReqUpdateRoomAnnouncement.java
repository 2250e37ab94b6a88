/*
 * Pairs a room id with the new announcement text, both strings.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * 修改房间公告
 */
public class ReqUpdateRoomAnnouncement extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String roomAnnouncement;
    }
}
