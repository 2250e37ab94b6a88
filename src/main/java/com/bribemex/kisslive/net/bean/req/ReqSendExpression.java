/*
 * Carries a room id, a user id and an id field, all strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendExpression extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String userId;
        public String id;
    }
}
