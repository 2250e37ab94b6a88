/*
 * Request whose options carry toUserId and reportContent strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReportUser extends BaseReqEntity {
    public Option options = new Option();

    public class Option{
        public String toUserId;
        public String reportContent;
    }
}
