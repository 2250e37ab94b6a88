package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class BackToSudGameCancelCallback(
    private val room: RespDominoJoinRoom,
    private val roomController: RoomController
) : CommonDialog.CancelCallback {
    override fun onCancel() {
        // Only a PREPARING table is left on cancel, with the gold dialog and loading shown, and a
        // null tableId is sent as "".
        if ("PREPARING" == room.tableStatus) { //准备期间
            roomController.sudGameRoomController?.quitSudGameTable(room.tableId ?: "", showGoldIsBackDialog = true, showLoading = true)
        }
    }
}
