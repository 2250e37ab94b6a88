/*
 * Checks the given pwd against the current user's old password.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCheckOldPwd
 * @Description 校验旧密码
 *
 */
public class ReqCheckOldPwd extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String pwd;
    }
}
