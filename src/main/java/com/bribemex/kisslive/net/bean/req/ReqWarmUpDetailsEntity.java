/*
 * Request bean whose options carry only the activity id to look up.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :预热详情请求参数
 */

public class ReqWarmUpDetailsEntity extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String activityId;
    }
}
