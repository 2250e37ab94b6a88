/*
 * Request whose options carry a single businessType string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqGetCloudStorageFilePath extends BaseReqEntity{
    public Option options = new Option();
    public class Option{
        public String businessType;
    }
}
