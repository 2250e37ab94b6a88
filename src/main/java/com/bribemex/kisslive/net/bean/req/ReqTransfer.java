/*
 * Names the receiving user and an int gold amount, 0 if unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqTransfer extends BaseReqEntity {
    public Option options = new Option();

    public static class Option {
        public String toUserId;
        public int gold;
    }
}
