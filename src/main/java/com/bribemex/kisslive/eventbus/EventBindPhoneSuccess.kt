package com.bribemex.kisslive.eventbus

/**
 * description ： TODO:用于绑定手机号成功返回
 */
class EventBindPhoneSuccess(//返回绑定手机号
    var phone: String
)
