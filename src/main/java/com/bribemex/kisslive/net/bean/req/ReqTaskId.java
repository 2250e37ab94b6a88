/*
 * Carries one task id string in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqTaskId extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String taskId;
    }
}
