/*
 * Extends BaseReqEmptyUserIdEntity and holds the third-party login fields in a static Option.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqThirdLogin extends BaseReqEmptyUserIdEntity {
    public Option options = new Option();

    public static class Option {
        /**
         * Boxed Boolean, so it stays null, not false, when left unset.
         */
        public Boolean restoreAccountFlag;//第三方登录决策
        public String type;
        public String account;
        public String aiRiskToken; //风控token
    }
}
