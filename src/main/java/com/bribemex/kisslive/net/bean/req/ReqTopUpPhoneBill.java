/*
 * Carries a phone number and an operator code, both as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqTopUpPhoneBill extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String phone;
        public String operatorCode;
    }
}
