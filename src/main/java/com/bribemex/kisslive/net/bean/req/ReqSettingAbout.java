/*
 * Extends BaseReqEmptyUserIdEntity and carries one agreement string in its options.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSettingAbout extends BaseReqEmptyUserIdEntity {
    public Option options = new Option();

    public class Option {
        public String agreement;
    }
}
