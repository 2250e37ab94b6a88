/*
 * Carries the id of one user in the options object.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqShieldUserEntity extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String userId;
    }
}
