/*
 * Request whose options carry a roomId and a redEnvelopesId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReceiveRedEnvelopes extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String redEnvelopesId;
    }
}
