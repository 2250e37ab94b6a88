/*
 * Handles the option picked in the clear-messages filter dialog by comparing its text with the two
 * labels passed in. Either option empties the local message queue. The clear-for-everyone option
 * then also asks the server to clear the room's public chat. The labels must match the dialog's
 * items exactly.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog

class ClearMessageSelectListener(private val clearMeOnly: String, private val clearEveryone: String) : CommonFilterDialog.OnSelectListener
{
    override fun onSelect(what: String)
    {
        // A label matching neither field does nothing. If both fields held the same text, only
        // this local-only branch would run.
        if (what == clearMeOnly)
        {
            RoomDataQueueCenter.getInstance().clearMessageList()
        } else if (what == clearEveryone)
        {
            // Local messages are cleared before the request and are not restored if it fails.
            // Every outcome of the request is only logged.
            RoomDataQueueCenter.getInstance().clearMessageList()

            //先清空本地公屏消息，再调用【chatRoom/clearPublicChat】接口清空房间内公聊
            DebugLog.e("MBNKYGWBZZFG", "调用【chatRoom/clearPublicChat】接口 --> begin")
            ChatRoomApi.clearPublicChat(RoomDataCenter.getInstance().roomId).subscribe(object : DefaultSubscriber<Any?>()
            {
                override fun onApiError(code: Int, message: String?, data: Any?)
                {
                    DebugLog.e("MBNKYGWBZZFG", "调用【chatRoom/clearPublicChat】接口 --> onApiError : code = " + code + " , message = " + message)
                }

                override fun onNetError(message: String?)
                {
                    DebugLog.e("MBNKYGWBZZFG", "调用【chatRoom/clearPublicChat】接口 --> onNetError : message = " + message)
                }

                override fun onSuccess(data: Any?)
                {
                    DebugLog.e("MBNKYGWBZZFG", "调用【chatRoom/clearPublicChat】接口 --> onSuccess")
                }
            })
        }
    }
}
