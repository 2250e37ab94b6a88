package com.bribemex.kisslive.eventbus

/**
 * description ： TODO:绑定邮箱成功 或者更换邮箱成功
 */
class EventBindEmailSuccess(var email: String)
