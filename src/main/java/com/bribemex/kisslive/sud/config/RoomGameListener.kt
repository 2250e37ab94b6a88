package com.bribemex.kisslive.sud.config

/**
 * Told when the room's mini-game area is shown or hidden (RoomDataObserver.roomGameListener).
 */
interface RoomGameListener {
    fun onGameShow(from: String, show: Boolean)
}
