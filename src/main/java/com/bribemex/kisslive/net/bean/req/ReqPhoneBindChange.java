/*
 * Request whose options carry oldPhone, areaCode, newPhone and authCode strings, each null until
 * set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqPhoneBindChange extends BaseReqEntity{

    public Option options = new Option();

    public class Option{
        public String oldPhone;
        public String areaCode;
        public String newPhone;
        public String authCode;
    }
}
