/*
 * Carries the old and the new password as two string fields.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUpdateUserPwd extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String oldPwd;
        public String newPwd;
    }
}
