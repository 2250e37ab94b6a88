/*
 * Request whose options carry account, authCode, areaCode and aiRiskToken strings, each null until
 * set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqPhoneRegister extends BaseReqEmptyUserIdEntity {
    public Option options = new Option();

    public class Option{
        public String account;
        public String authCode;
        public String areaCode;
        public String aiRiskToken;
    }
}
