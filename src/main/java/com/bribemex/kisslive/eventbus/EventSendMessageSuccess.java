package com.bribemex.kisslive.eventbus;

//用于其他页面发送消息成功亦可观察到
public class EventSendMessageSuccess {
}
