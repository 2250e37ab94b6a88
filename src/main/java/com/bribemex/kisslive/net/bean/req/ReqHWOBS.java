/*
 * Request whose options carry a single type string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqHWOBS extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String type;
    }
}
