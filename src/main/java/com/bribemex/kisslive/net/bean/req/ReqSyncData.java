/*
 * Carries one refreshChatRoomLiveTime string in a static Option class.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSyncData extends BaseReqEntity {
    public Option options = new Option();

    public static class Option {
        public String refreshChatRoomLiveTime;
    }
}
