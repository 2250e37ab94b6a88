/*
 * Carries the stranger switch value as a string, not a boolean.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqStrangerSwitch extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String strangerSwitch;
    }
}
