/*
 * Request body whose options object holds just the activity id to look up.
 */
package com.bribemex.kisslive.net.bean.req;

public class WarmUpDetailsReqEntity extends BaseReqEntity {

    public class Option {
        public String activityId;
    }

    public Option options = new Option();
}
