/*
 * Carries a single headImg string inside its options object.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * 修改用户签定头像
 */
public class ReqUpdateAvatar extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String headImg;
    }
}
