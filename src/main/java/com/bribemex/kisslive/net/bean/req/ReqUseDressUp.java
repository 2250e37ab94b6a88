/*
 * Carries a dress id and a use status, both held as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUseDressUp extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String dressId;
        public String useStatus;// 1. 使用 0. 取消使用
    }
}
