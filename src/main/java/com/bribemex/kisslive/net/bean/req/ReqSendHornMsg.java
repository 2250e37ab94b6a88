/*
 * Pairs a room id with the message text, both as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendHornMsg extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String msg;
    }
}
