/*
 * Request whose Option has no fields, so its options object is empty.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqLogout extends BaseReqEmptyUserIdEntity{
    public Option options = new Option();
    public class Option {

    }
}
