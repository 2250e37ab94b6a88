/*
 * Request whose static options carry only a roomId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetRoomInvitationInfo extends BaseReqEntity{
    public Option options = new Option();

    public static class Option{
        public String roomId;
    }
}
