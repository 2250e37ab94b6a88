/*
 * Request whose options start with tg set to android and tk null until assigned.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReportPushInfo extends BaseReqEntity {
    public Option options = new Option();

    public class Option{
        public String tk; //推送token
        public String tg ="android"; //推送token类型
    }
}
