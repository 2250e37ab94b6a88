/*
 * Request whose options carry a single version string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqHomeVersion extends BaseReqEntity{
    public Option options = new Option();

    public class Option{
        public String version;
    }
}
