/*
 * Request whose options carry only a roomId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqMatchR2RPkLinkWheat extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
    }
}
