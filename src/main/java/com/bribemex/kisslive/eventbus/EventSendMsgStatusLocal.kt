package com.bribemex.kisslive.eventbus

/* 消息 本地发送成功与失败的状态 */
data class EventSendMsgStatusLocal(var msgId: String, var status: Int)
