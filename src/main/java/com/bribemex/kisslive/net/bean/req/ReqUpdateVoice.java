/*
 * Carries a voiceIntroduction string and an int duration, 0 if unset.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUpdateVoice extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String voiceIntroduction;
        public int duration;
    }
}
