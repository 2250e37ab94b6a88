/*
 * Carries what a share refers to: a type plus dynamic, room, user and game identifiers and an
 * activity flag, which is boxed and can stay null.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqAppShare extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String type;
        public String dynamicId;
        public String roomId;
        public String userId;
        public String gameType;
        public Boolean isActivity;
    }
}
