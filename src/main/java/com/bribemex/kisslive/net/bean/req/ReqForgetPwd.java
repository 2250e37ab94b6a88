/*
 * Request whose inner options object carries phone, email and pwd strings, each null until set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqForgetPwd extends BaseReqEmptyUserIdEntity{
    public Option options = new Option();
    public class Option {
        public String phone;
        public String email;
        public String pwd;
    }
}
