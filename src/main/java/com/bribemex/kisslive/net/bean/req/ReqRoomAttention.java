/*
 * Request whose options carry a roomId and an isAttentionRoom string flag.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqRoomAttention extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String isAttentionRoom;
    }
}
