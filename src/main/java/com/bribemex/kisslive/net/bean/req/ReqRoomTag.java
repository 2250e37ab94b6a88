/*
 * Pairs a room id with one room tag string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomTag extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String roomTag;
    }
}
