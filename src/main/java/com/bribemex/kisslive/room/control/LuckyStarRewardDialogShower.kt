/*
 * Shows the reward dialog built from the given reward entity, using the controller's fragment
 * manager and context.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment
import com.bribemex.kisslive.ui.widget.dialog.GetTaskRewardDialog

/**
 * 弹出【幸运星奖励弹窗】
 */
class LuckyStarRewardDialogShower(
        /**
         * 奖励数据实体
         */
        private val entity: TaskRewardFullEntity,
        private val controller: RoomController
)
{
    fun show()
    {
        DebugLog.e("loopDialogShow", "3秒延迟结束，弹出幸运星弹窗")
        val dialog: BaseDialogFragment = GetTaskRewardDialog(entity)
        // The context is read when show runs, so it is null whenever mContext is null. The
        // fragment is tagged "GetTaskRewardDialog".
        dialog.show(controller.fragmentManager, "GetTaskRewardDialog", controller.mContext?.get())
    }
}
