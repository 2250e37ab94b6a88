/*
 * Request with roomId, identity and type strings plus a nullable Boolean isFullscreen, which stays
 * null unless set.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqHkysToken extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String identity;
        public String type;
        public Boolean isFullscreen;
    }
}
