/*
 * Request whose options carry one identityId to search for.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqHomeSearchById extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String identityId;
    }
}
