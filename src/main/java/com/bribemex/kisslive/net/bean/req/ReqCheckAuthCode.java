package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCheckAuthCode
 * @Description 检查验证码是否正确
 */
public class ReqCheckAuthCode extends BaseReqEmptyUserIdEntity {

    /**
     * Built on the empty-user-id base, so userId is always sent as an empty string.
     */
    public Option options = new Option();

    public class Option {
        public String phone;
        public String areaCode;
        public String authCode;
        /**
         * Left null when the caller does not set it.
         */
        public String smsCategory;// "PHONE_NO_TYPE" 手机验证码；  "EMAIL_TYPE" 邮箱验证码，默认手机
    }
}
