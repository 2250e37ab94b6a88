package com.bribemex.kisslive.eventbus;

//房间内通知游戏界面有人要加入游戏
public class EventRoomWheelMorePlayerWantJoin {
}
