/*
 * Carries area code, phone number and SMS category as separate strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendSms extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String areaCode;
        public String phone;
        public String smsCategory;
    }
}
