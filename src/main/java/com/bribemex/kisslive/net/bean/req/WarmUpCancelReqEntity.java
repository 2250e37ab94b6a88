/*
 * Request body whose eagerly created options object carries only an activity id.
 */
package com.bribemex.kisslive.net.bean.req;

public class WarmUpCancelReqEntity extends BaseReqEntity {

    public class Option {
        public String activityId;
    }

    public Option options = new Option();
}
