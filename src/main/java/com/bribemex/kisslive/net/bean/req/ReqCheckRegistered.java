/*
 * Asks whether areaCode plus phone is already registered; uses the empty-user-id header and a
 * static Option.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCheckRegistered
 * @Description 注册-验证手机号是否注册过
 *
 */
public class ReqCheckRegistered extends BaseReqEmptyUserIdEntity {

    public Option options = new Option();

    public static class Option {
        public String areaCode;
        public String phone;
    }
}
