/*
 * Request whose options carry a priceId and a type string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqPriceId extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String priceId;
        public String type;
    }
}
