package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCustom
 * @Description request
 */
public class ReqCustom extends BaseReqEntity {

    /**
     * A raw String, unlike the Option objects the other requests carry.
     */
    public String options;
}
