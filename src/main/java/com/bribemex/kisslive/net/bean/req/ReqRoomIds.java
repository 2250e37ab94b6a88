/*
 * Holds room ids in one String field rather than in a collection.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomIds extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomIds;
    }
}
