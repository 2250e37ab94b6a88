/*
 * Request options naming email or phone, area code and several captcha type strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetCaptcha extends BaseReqEmptyUserIdEntity{
    public Option options = new Option();

    /**
     * Static nested, so it can be built without an outer request.
     */
    public static class Option{
        public String email;
        public String phone;
        public String areaCode;
        public String type;
        public String smsCategory;
        public String validateImgType;
        public String emailAuthType;
    }
}
