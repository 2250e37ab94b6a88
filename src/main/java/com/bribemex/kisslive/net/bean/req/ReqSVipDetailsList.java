/*
 * Carries one int svipId, which reads 0 when left unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSVipDetailsList extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public int svipId;
    }
}
