/*
 * Request with an int shareLabel defaulting to zero plus shareWhere and content strings.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqReportShare extends BaseReqEntity {
    public Option options = new Option();

    public class Option{
        public int shareLabel;
        public String shareWhere;
        public String content;
    }
}
