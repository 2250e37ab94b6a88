/*
 * Replaces the bound email, sending oldEmail alongside newEmail so both are known.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqEmailBindChange
 * @Description 邮箱绑定更改
 *
 */
public class ReqEmailBindChange extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String oldEmail;
        public String newEmail;//新邮箱
    }
}
