/*
 * Request whose options carry a roomId and a rankingType string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRedEnvelopesRank extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String rankingType;

    }
}
