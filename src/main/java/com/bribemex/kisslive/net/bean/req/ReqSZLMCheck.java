/*
 * Carries a localInfo string; its static Option needs no outer instance.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSZLMCheck extends BaseReqEntity {

    public Option options = new Option();

    public static class Option {
        public String localInfo;
    }
}
