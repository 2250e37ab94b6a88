/*
 * Request body whose options name an activity, a user and a room.
 */
package com.bribemex.kisslive.net.bean.req;

public class WarmUpSubscriptionReqEntity extends BaseReqEntity {

    public class Option {
        public String activityId;
        public String userId;
        public String roomId;
    }

    public Option options = new Option();
}
