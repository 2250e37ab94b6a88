package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：收到消息列表到最新一条消息
 */

public class EventRoomMessageScrollToLastMsg {

}
