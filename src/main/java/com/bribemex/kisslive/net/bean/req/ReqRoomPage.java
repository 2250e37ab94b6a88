/*
 * Holds paging values and flags as strings, so callers format numbers themselves; unset fields
 * stay null.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomPage extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String tag;
        public String country;
        public String rowStart;
        public String rows;
        public String isNeedAttentionData;
    }
}
