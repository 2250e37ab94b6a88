/*
 * Pairs a room id with a topic id, both held as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomThemeChange extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String topicId;
    }
}
