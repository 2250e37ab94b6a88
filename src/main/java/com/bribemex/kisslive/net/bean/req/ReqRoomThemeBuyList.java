/*
 * Carries one topic id in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomThemeBuyList extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String topicId;
    }
}
