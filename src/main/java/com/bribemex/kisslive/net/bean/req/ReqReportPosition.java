/*
 * Request whose options carry lng and lat as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReportPosition extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String lng;
        public String lat;
    }
}
