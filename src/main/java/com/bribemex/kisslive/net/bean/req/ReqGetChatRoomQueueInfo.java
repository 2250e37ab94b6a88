/*
 * Request whose static options carry only the roomId to query.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetChatRoomQueueInfo extends BaseReqEntity{
    public Option options = new Option();

    public static class Option{
        public String roomId;
    }
}
