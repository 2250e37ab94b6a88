/*
 * Binds a phone number to the current user, sending area code and number together with a password
 * and a verification code.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqBindUserPhone
 * @Description 绑定手机
 */
public class ReqBindUserPhone extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String phone;
        public String areaCode;
        public String password;
        public String authCode;
    }
}
