/*
 * Request whose options carry a purchase token, productId and packageName strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGooglePay extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String token;
        public String productId;
        public String packageName;
    }
}
