/*
 * Request bean for verifying a captcha, with area code, phone, email, captcha kinds, a Float rateX
 * and a token in its options.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @Description:验证验证码接口请求参数
 */

public class ReqVerifyCaptcha extends BaseReqEntity {
    public Option options = new Option();


    /**
     * Declared static, unlike most Option classes in these requests, so it can be created without
     * a ReqVerifyCaptcha instance.
     */
    public static class Option {
        public String areaCode;
        public String type; //验证码业务类型：注册、忘记密码
        public String email;
        public String phone;
        public String emailAuthType;
        public String smsCategory;
        public String validateImgType;
        /**
         * Boxed Float, so it is null until set rather than 0.
         */
        public Float rateX;
        public String token;
    }
}
