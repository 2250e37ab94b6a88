/*
 * Carries two user ids, A and B, in the options of one request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomConnectRelationInfo extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String userIdA;
        public String userIdB;
    }
}
