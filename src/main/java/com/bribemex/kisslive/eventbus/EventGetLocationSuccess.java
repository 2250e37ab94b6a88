/*
 * Empty body, so only the type of an instance is meaningful.
 */
package com.bribemex.kisslive.eventbus;

public class EventGetLocationSuccess {
    /**
     * 获取定位成功的时候会发送此时间，首页监听“最近在线”显示距离最新定位更新距离
     */
}
