package com.bribemex.kisslive.net.bean.resp;

/**
 *  用户设置
 */
public class RespSetting {

    //0:未开启， 1:开启
    public int incognitoButtonShow;

    //0:都不接收, 1:接收首条 2:接收全部
    public String receiveStrangerMsg;
    /**
     * The nested detection info is null unless assigned.
     */
    public RespNetworkDetectionInfo networkDetectionInfo;
}
