/*
 * Like ReqSendGifts but with an amId; propNum and times default to 1.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendProps extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String toUserIds;
        public String amId;
        public int propNum = 1;
        public int times = 1;
    }
}
