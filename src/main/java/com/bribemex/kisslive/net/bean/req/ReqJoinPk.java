/*
 * Request with roomId, type, groupUser and pkId strings plus pkPersonNum, an int defaulting to
 * zero.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqJoinPk extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String type;
        public int pkPersonNum;
        public String groupUser;
        public String pkId;
    }
}
