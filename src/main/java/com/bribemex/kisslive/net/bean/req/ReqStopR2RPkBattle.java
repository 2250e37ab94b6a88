/*
 * Carries a pk id and an int type that defaults to 0.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqStopR2RPkBattle extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String pkId;
        public int type;
    }
}
