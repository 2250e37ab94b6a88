/*
 * Invites friendUserId to a domino table, giving roomId, gameTableType and tableId to locate it.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoInvitePlayer
 */
public class ReqDominoInvitePlayer extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String friendUserId;
        public String roomId;
        public String gameTableType;
        public String tableId;

    }
}
