/*
 * Carries one room id; Option is static, unlike most siblings here.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendRoomInvitationInfo extends BaseReqEntity {
    public Option options = new Option();

    public static class Option {
        public String roomId;
    }
}
