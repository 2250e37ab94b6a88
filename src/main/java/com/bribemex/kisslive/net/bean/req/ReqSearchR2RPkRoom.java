/*
 * Carries a roomIdentityId and a roomId, both held as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSearchR2RPkRoom extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomIdentityId;
        public String roomId;
    }
}
