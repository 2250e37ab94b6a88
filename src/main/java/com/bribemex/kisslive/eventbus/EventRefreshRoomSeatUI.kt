package com.bribemex.kisslive.eventbus

/* 刷新房间的麦序  有2种 刷新单个  刷新所有  */
data class EventRefreshRoomSeatUI(
        val allSeats: Boolean = false,
        val onlySeatIndex: Int = -1
)
