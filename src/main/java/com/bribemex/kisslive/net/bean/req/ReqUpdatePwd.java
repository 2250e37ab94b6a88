/*
 * Carries account, area code and auth code; no password field appears in its options.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * 修改密码接口
 */
public class ReqUpdatePwd extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String account;
        public String areaCode;
        public String authCode;
    }
}
