package com.bribemex.kisslive.eventbus

/* 刷新某个麦序的 本地静音 */
data class EventRefreshSeatLocalMuteMic(
        var userId: String = ""
)
