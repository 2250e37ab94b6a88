/*
 * Request bean carrying user, activity and room ids for a subscription; each stays null unless
 * assigned.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :预约请求参数
 */

public class ReqWarmUpSubscriptionEntity extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String userId;
        /* 预约id */
        public String activityId;
        public String roomId;
    }
}
