/*
 * Carries a single room id in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomGameList extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
