/*
 * Carries one language string in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUpdateUserLanguage extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String language;
    }
}
