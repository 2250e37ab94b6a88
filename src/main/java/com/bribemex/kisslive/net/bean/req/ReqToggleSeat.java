/*
 * Carries a room id, a seat number and an action type, all as strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqToggleSeat extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String seatNum;
        public String type;// 0. 开麦 1. 闭麦 2. 开启视频 3. 关闭视频
    }
}
