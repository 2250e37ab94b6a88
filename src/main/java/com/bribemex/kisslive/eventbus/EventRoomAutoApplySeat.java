package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：刷新界面
 */

public class EventRoomAutoApplySeat {
}
