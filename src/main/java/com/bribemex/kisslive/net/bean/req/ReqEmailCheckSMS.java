/*
 * Checks an email verification code under the empty-user-id header; emailAuthType takes 1 or 2 as
 * described above and reads 0 if unset.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqEmailCheckSMS
 * @Description 邮箱验证码检测  >> 1「解屏绑定1邮箱验证」  2「解屏绑定2邮箱验证」
 *
 */
public class ReqEmailCheckSMS extends BaseReqEmptyUserIdEntity {

    public Option options = new Option();

    public class Option {
        public String email;
        public String authCode;
        public int emailAuthType;
    }
}
