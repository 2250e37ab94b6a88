/*
 * Request bean whose options carry a single room id and nothing else of its own.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @description :关麦动画接口请求参数 - 获取动画配置列表
 */

public class ReqVCRTurnOffSoundAnimConfig extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String roomId;
    }
}
