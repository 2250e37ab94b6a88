/*
 * Carries a device code and a user id inside the options.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUnBindDevice extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String deviceCode;
        public String userId;
    }
}
