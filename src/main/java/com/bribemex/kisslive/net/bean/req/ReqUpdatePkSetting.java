package com.bribemex.kisslive.net.bean.req;

/**
 * Both flags are ints, so when unset each reads 0, the not-allowed value.
 */
public class ReqUpdatePkSetting extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public int isInvite;//是否允许pk房邀请连麦  0.不允许 1.允许
        public int isAllowHear;//是否允许天使房在PK时听到声音 0.不允许 1.允许
        public String roomId;
    }
}
