/*
 * Carries fromRoomId, toRoomId and an int roundTimeSeconds, which is 0 if unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqStartR2RRecreationPk extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String fromRoomId;
        public String toRoomId;
        public int roundTimeSeconds;
    }
}
