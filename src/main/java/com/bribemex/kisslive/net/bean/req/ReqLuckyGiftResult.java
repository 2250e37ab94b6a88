/*
 * Request whose static options carry fromUserId and msgId strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqLuckyGiftResult extends BaseReqEntity{
    public Option options = new Option();

    public static class Option{
        public String fromUserId;
        public String msgId;
    }
}
