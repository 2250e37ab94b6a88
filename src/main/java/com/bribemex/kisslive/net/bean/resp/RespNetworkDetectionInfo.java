/*
 * Holds three thresholds as Strings, one per service, with no parsing done here.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespNetworkDetectionInfo {

    /**
     * 声网服务器
     */
    public String swServerThreshold;

    /**
     * 友盟服务器
     */
    public String umeServerThreshold;

    /**
     * 网易云信
     */
    public String nimServerThreshold;
}
