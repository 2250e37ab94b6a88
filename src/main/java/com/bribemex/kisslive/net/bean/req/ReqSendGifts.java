/*
 * Carries room, recipients and gift id; giftNum and times start at 1, not 0, when left unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendGifts extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String toUserIds;
        public String giftId;
        public int giftNum = 1;
        public int times = 1;
    }
}
