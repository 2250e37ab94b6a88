package com.bribemex.kisslive.eventbus;

//获取红包信息后唤起红包弹窗
public class EventShowRoomEnvelope {
}
