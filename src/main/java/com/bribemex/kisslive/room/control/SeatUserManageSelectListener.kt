/*
 * Handles a seat user's manage menu by matching the chosen label against localized strings.
 * Kick-out calls the controller's kick with this user id, and report opens the report dialog. Each
 * then uploads a behavior record tagged with the current room id.
 */
package com.bribemex.kisslive.room.control

import android.content.res.Resources
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog

class SeatUserManageSelectListener(private val res: Resources, private val controller: RoomController, private val userId: String) : CommonFilterDialog.OnSelectListener
{
    override fun onSelect(what: String)
    {
        // Any other label is ignored and uploads nothing.
        if (what == res.getString(R.string.seat_kick_out))
        {
            controller.capitalKickMic(userId, 0)
            AppApi.uploadBehavior("聊天室页面", "", "点击", "在线列表", "管理", "踢出房间", RoomDataCenter.getInstance().roomId)
        } else if (what == res.getString(R.string.seat_report))
        {
            controller.showReport(userId)
            AppApi.uploadBehavior("聊天室页面", "", "点击", "在线列表", "管理", "举报", RoomDataCenter.getInstance().roomId)
        }
    }
}
