/*
 * Binds the given email string to the current user's account.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqEmailBind
 * @Description 邮箱绑定
 *
 */
public class ReqEmailBind extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String email;
    }
}
