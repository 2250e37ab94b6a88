/*
 * Request bean whose options carry only the activity id to cancel.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :取消预约请求参数
 */

public class ReqWarmUpCancelEntity extends BaseReqEntity {
    public Option options= new Option();


    public class Option {
        public String activityId;
    }
}
