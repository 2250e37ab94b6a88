package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog

class BackToSudGameConfirmCallback(
    private val room: RespDominoJoinRoom,
    private val roomController: RoomController
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        // && binds tighter than ||, so the roomId check applies only to PREPARING; RUNNING jumps
        // with whatever roomId is present.
        if ("RUNNING" == room.tableStatus || "PREPARING" == room.tableStatus && !room.roomId.isNullOrBlank()) { //对局期间及准备期间
            // a table in the room she is in comes back as its panel, in place of the dialog that asked: entering the
            // room again would leave it and release the table
            if (room.roomId == RoomDataCenter.getInstance().roomId) {
                roomController.hideRoomCreateSudGameDialog()
                roomController.roomPlayingGameDialog?.dismissAllowingStateLoss()
                roomController.showSudGameLayout("BackToSudGameConfirmCallback", true)
            } else roomController.jumpSudGameRoom(room.roomId)
        }
    }
}
