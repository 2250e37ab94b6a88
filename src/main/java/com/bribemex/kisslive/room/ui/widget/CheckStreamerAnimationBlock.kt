/*
 * Clears the streamer flag on the shared RoomAnimView, then takes the next streamer, passing a
 * label that names this caller.
 */
package com.bribemex.kisslive.room.ui.widget

import kotlinx.coroutines.CoroutineScope

// 动画处理类
internal class CheckStreamerAnimationBlock(private val roomAnimView: RoomAnimView) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ) {
        /**
         * 保护机制
         */
        roomAnimView.isShowingStreamer = false
        roomAnimView.takeStreamer("checkStreamerAnimation (保护机制)")
    }
}
