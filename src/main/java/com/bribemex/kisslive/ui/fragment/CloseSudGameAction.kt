/*
 * Closes the current game table through the room controller, sending an empty id when no table is
 * stored.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.room.data.RoomDataCenter

object CloseSudGameAction: Function0<Unit> {
    override fun invoke() {
        RoomDataCenter.instance.controller.sudGameRoomController?.closeSudGame(RoomDataCenter.instance.sudGameData?.tableId ?: "")
    }
}
