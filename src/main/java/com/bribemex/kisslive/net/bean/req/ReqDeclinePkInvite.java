/*
 * Declines a PK invitation, identified by inviteId and sent together with both sides' ids:
 * fromRoomId and fromUserId, toRoomId and toUserId.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDeclinePkInvite
 * @Description 拒绝PK邀请
 */
public class ReqDeclinePkInvite extends BaseReqEntity {

    public ReqDeclinePkInvite.Option options = new ReqDeclinePkInvite.Option();

    public class Option {
        public String fromRoomId;
        public String fromUserId;
        public String toUserId;
        public String toRoomId;
        public String inviteId;
    }
}
