package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqEmailSMS
 * @Description 邮箱验证码获取    >> 1「解屏绑定1邮箱验证」  2「解屏绑定2邮箱验证」
 *
 */
public class ReqEmailSMS extends BaseReqEntity {

    public Option options = new Option();

    /**
     * Inner class; type is a primitive and is sent as 0 when never set.
     */
    public class Option {
        public String email;
        public int type; //1 更换邮箱验证，2绑定邮箱验证，3登录邮箱验证
    }
}
