/*
 * Request whose options carry a single boxId string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetTreasureBoxInfo extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String boxId;
    }
}
