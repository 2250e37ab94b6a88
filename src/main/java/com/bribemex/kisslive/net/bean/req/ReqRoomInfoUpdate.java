/*
 * Holds a room id plus cover, name, announcement and target strings; Option is static, so it can
 * be built without an outer request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomInfoUpdate extends BaseReqEntity {
    public Option options = new Option();

    public static class Option {
        public String roomId;
        public String roomCover;
        public String roomName;
        public String roomAnnouncement;
        public String roomTarget;
    }
}
