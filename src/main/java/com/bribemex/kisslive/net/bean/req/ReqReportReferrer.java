/*
 * Request whose options carry a single referrer string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReportReferrer extends BaseReqEntity {
    public Option options = new Option();
    public class Option{
        public String referrer;
    }

}
