/*
 * Confirm handler for the close-PK dialog: it records the button tap, then asks the room
 * controller to end the running P2P PK.
 */
package com.bribemex.kisslive.ui.view.pk

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.util.behavior

class RoomPKP2PViewSetTopButtonConfirm internal constructor(private val view: RoomPKP2PView): CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        "聊天室页面".behavior(true,
            "房间内PK-进行中页面",
            "关闭PK按钮",
            "确认")
        // Sends reason "0" here, whereas the countdown path sends "1".
        RoomDataCenter.instance.controller.closeP2PPK(
            "0",
            RoomDataCenter.instance.pkState?.pkPersonNum?.toInt()
                    ?: view.normalPersonNum.toInt()
        )
    }
}
