/*
 * Request whose options carry a roomId and an int num.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqLudoCreate extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public int num;
    }
}
