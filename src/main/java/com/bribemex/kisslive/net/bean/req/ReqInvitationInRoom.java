/*
 * Request pairing a roomId with a list of invited user ids, null until assigned.
 */
package com.bribemex.kisslive.net.bean.req;

import java.util.List;

public class ReqInvitationInRoom extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public List<String> invitationUsers;
    }
}
