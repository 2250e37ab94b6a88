package com.bribemex.kisslive.eventbus

/* 房间背景 已经设置 广播 */
class EventRoomBGChanged(val bgId: String) {
}
