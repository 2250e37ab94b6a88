package com.bribemex.kisslive.eventbus

/**
 * @param:	自动抢红包活动事件总线
 */
data class AutoShowRedEnvelopeRain(
    var activityType: String = "",
    var activityId: String = "",
    var showTime: String = "",
    var imgBg: String = ""
)
