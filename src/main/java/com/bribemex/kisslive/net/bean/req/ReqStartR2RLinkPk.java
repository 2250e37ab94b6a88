/*
 * Carries only a pk id in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqStartR2RLinkPk extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String pkId;
    }
}
