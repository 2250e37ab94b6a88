package com.bribemex.kisslive.eventbus;

//唤起房间内送礼弹窗
public class EventShowRoomGift {
}
