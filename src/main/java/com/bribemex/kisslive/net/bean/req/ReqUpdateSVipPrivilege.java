/*
 * Carries two ints, privilege id and status, which both read 0 when unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUpdateSVipPrivilege extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        //特权ID
        public int privilegesId;
        //状态 0禁用 1启用
        public int status;
    }
}
