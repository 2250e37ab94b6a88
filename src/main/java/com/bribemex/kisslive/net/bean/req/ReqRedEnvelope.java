/*
 * Request whose options carry activityId and activityType strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRedEnvelope extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String activityId;
        public String activityType;
    }
}
