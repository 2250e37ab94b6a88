/*
 * Asks the room controller to show the create-Sud dialog for Constants.gameId, then empties that
 * shared field.
 */
package com.bribemex.kisslive.room.ui.activity

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.Constants

fun inChatRoomSuccessTask() {
    RoomDataCenter.getInstance().controller.showCreateSudDialog(Constants.gameId)
    Constants.gameId = ""
}
