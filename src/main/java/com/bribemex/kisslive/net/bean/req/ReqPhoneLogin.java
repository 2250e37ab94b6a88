/*
 * Request with account and areaCode strings and a nullable Boolean restoreAccountFlag.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqPhoneLogin extends BaseReqEmptyUserIdEntity{
    public Option options = new Option();
    public class Option {
        public String account;
        public String areaCode;
        public Boolean restoreAccountFlag;
    }
}
