/*
 * Pairs a room id with a password string in the options.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomPwd extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String pwd;
    }
}
