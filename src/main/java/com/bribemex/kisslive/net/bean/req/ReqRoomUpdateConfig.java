/*
 * Pairs a room id with a config held as one single string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomUpdateConfig extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String config;
    }
}
