/*
 * Request whose options carry a type string and a giftId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGiftId extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String type;
        public String giftId;
    }
}
