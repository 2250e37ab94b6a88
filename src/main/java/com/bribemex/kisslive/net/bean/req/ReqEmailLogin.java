package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqEmailLogin
 * @Description 邮箱登录
 *
 */
public class ReqEmailLogin extends BaseReqEmptyUserIdEntity {

    /**
     * Built on the empty-user-id base, so userId is sent as an empty string.
     */
    public Option options = new Option();

    public class Option {
        public String account;
        public String authCode;
        public int type;       //1 手机登录，2 邮箱登录，3 Gmail登录，4 FB登录， 5其它，6 Twitter登录
        /**
         * Boxed Boolean, so an unset value is null rather than false.
         */
        public Boolean restoreAccountFlag; //是否为回复账号
    }
}
