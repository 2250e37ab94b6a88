/*
 * Request whose options pair a roomId with a boxId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetTreasureBox extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String boxId;
    }
}
