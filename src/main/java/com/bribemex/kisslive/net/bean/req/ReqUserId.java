/*
 * Request body whose options carry a user id, a room id and an int message type that stays 0 if
 * never set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUserId extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String userId;
        public String roomId;
        public int msgType;
    }
}
