/*
 * Request whose options carry a roomId and a status string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqLudoCreateSetting extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
        public String status;
    }
}
