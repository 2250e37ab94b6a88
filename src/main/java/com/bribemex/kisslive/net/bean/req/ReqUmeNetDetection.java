/*
 * Carries one detectionResult string in the options of a request.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqUmeNetDetection extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String detectionResult;
    }
}
