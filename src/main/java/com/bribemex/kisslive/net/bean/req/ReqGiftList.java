/*
 * Request whose options carry a roomId and a type string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGiftList extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String type;
    }
}
