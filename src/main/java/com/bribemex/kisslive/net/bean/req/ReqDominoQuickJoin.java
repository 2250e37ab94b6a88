/*
 * Quick-joins a domino table by type, charge flag, seat count and room; isSend is a boxed Boolean,
 * so it can stay null.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoQuickJoin
 *
 */
public class ReqDominoQuickJoin extends BaseReqEntity {

    public Option options = new Option();

    public class Option {

        public String gameTableType;
        public int isCharge;
        public int seatsNum;
        public String roomId;

        public Boolean isSend ;//是否允许送礼

    }
}
