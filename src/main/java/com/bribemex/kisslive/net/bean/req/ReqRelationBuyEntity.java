/*
 * Request whose options carry targetUserId and priceId strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRelationBuyEntity extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String targetUserId;
        public String priceId;
    }
}
