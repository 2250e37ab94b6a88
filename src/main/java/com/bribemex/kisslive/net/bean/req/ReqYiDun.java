/*
 * Request bean whose options carry a single aiRiskToken string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqYiDun extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        //设备指纹
        public String aiRiskToken;
    }
}
