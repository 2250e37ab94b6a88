/*
 * Pairs a room id with an int room type id, 0 if unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomTypeSetting extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public int roomTypeId;
    }
}
