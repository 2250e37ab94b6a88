/*
 * Request bean naming a room, a config key and an int value; if configValue is never assigned it
 * stays 0.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :关麦动画接口请求参数 - 更新动画配置
 */

public class ReqVCRTurnOffSoundAnimUpdateConfig extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
        public String configKey;
        public int configValue;
    }

}
