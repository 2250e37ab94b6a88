/*
 * Request whose options carry a single bannerType string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqOfficialWarmUp extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String bannerType;
    }
}
