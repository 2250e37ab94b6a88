/*
 * Request whose options carry a single country string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqOpenRoom extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String country;
    }
}
