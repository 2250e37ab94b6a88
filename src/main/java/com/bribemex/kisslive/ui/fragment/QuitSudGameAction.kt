/*
 * Quits the current game table through the room controller, passing null when no table data
 * exists.
 */
package com.bribemex.kisslive.ui.fragment

import com.bribemex.kisslive.room.data.RoomDataCenter

object QuitSudGameAction: Function0<Unit> {
    override fun invoke() {
        RoomDataCenter.instance.controller.sudGameRoomController?.quitSudGameTable(RoomDataCenter.instance.sudGameData?.tableId, true, true)
    }
}
