/*
 * Carries only the topic price id in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomThemeBuy extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String topicPriceId;
    }
}
