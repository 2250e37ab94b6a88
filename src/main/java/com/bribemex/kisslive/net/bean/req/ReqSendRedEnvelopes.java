/*
 * Carries room, a long diamond amount, an int count and sort, plus type, password and countDownId
 * strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSendRedEnvelopes extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public long diamond;
        public int number;
        public int redEnvelopesSort;
        public String redEnvelopesType;
        public String pwd;
        public String countDownId;
    }
}
