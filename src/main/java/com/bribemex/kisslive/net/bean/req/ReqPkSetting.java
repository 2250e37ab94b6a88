/*
 * Request whose options carry only a roomId.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqPkSetting extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String roomId;
    }
}
