/*
 * Suspending step that can wait half a second and then, on the main thread, hides the PK dialog
 * and shows the PK countdown.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.room.observer.RoomDataObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * PK赛程中 --> 的倒计时功能实现者
 */
class PkCountDownDisplayer(
        /**
         * 是否延迟0.5秒
         */
        private val isDelay: Boolean,
        /**
         * 房间内按钮控制的具体实现类
         */
        private val controller: RoomController
)
{
    suspend fun show()
    {
        // The delay runs on the caller's dispatcher, and only the view work below switches to
        // Main.
        if (isDelay)
        {
            delay(500L)
        }
        // With no countdown listener registered, the dialog is still hidden but no countdown
        // appears.
        withContext(Dispatchers.Main) {
            //隐藏PK弹窗
            controller.hidePkDialog()
            //显示PK倒计时
            RoomDataObserver.getInstance().roomPKCountDownListener?.showPkCountDown()
        }
    }
}
