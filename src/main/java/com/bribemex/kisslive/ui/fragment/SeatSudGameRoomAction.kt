/*
 * Takes a seat at the current game table through the room controller; a missing table id becomes
 * empty.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.room.data.RoomDataCenter

object SeatSudGameRoomAction: Function0<Unit> {
    override fun invoke() {
        RoomDataCenter.instance.controller.sudGameRoomController?.seatSudGameRoom(RoomDataCenter.instance.sudGameData?.tableId ?: "", null)
    }
}
