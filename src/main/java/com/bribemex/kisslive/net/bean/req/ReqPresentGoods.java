/*
 * Request with toUserId and priceId strings and an int type defaulting to zero.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqPresentGoods extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String toUserId;
        public String priceId;
        public int type;
    }
}
