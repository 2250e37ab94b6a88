/*
 * Holds room, target user ids string, gift id, a resetContinue flag defaulting to false, and int
 * count and times.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendBurst extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String targetUserIds;
        public String giftId;
        public boolean resetContinue;
        public int giftNum;
        public int times;
    }
}
