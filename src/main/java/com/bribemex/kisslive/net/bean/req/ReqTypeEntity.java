/*
 * Carries a single type string in its options object.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqTypeEntity extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String type;
    }
}
