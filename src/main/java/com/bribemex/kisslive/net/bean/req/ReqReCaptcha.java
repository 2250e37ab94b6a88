/*
 * Request options with email or phone, area code, the captcha text and several category strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReCaptcha extends BaseReqEmptyUserIdEntity{
    public Option options = new Option();

    /**
     * Static nested, so it can be built without an outer request.
     */
    public static class Option{
        public String email;
        public String phone;
        public String areaCode;
        public String captcha;
        public String smsCategory;
        public String validateImgType;
        public String emailAuthType;
    }
}
