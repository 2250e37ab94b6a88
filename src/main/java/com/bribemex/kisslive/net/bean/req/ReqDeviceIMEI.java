/*
 * Checks a device for repeated registration using deviceId and imei, under the empty-user-id
 * header.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDeviceIMEI
 * @Description 检查设备是否被多次注册
 */
public class ReqDeviceIMEI extends BaseReqEmptyUserIdEntity {

    public Option options = new Option();

    public static class Option {
        public String deviceId;
        public String imei;
    }
}
