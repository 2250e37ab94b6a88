/*
 * Request whose options carry a single redEnvelopesId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRedEnvelopeId extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String redEnvelopesId;
    }
}
