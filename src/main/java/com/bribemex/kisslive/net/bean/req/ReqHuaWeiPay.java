/*
 * Request whose options carry in-app purchase data and its signature as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqHuaWeiPay extends BaseReqEntity{
    public Option options = new Option();

    public class Option{

        public String inAppPurchaseData;
        public String inAppPurchaseDataSignature;
    }
}
