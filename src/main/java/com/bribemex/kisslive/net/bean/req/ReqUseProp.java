/*
 * Carries a prop id, an int amount, a target user and an extra ReqExParam object.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUseProp extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String propId;
        public int amount;
        public String toUserId;
        public ReqExParam exParam;
    }
}
