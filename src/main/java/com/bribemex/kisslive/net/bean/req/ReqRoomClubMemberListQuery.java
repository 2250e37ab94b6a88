/*
 * Carries a room id and a query text in the options of one request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomClubMemberListQuery extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String queryMsg;
    }
}
