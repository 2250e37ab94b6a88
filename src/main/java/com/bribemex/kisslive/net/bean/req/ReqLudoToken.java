/*
 * Request whose options carry a roomId and a token string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqLudoToken extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String token;
    }
}
