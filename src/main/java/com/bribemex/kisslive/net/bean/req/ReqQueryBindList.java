/*
 * Request whose options carry a single userId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqQueryBindList extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String userId;
    }
}
