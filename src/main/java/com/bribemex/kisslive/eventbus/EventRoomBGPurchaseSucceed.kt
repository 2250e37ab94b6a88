package com.bribemex.kisslive.eventbus

/* 房间背景 成功购买 广播 */
class EventRoomBGPurchaseSucceed(val dressId: String) {
}
