/*
 * Request whose options carry country and position strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRechargeInfo extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String country;
        public String position;

    }
}
