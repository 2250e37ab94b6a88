/*
 * Clears the SVip-entry animation flag on the shared RoomAnimView, then asks it to take the next
 * SVip entry message.
 */
package com.bribemex.kisslive.room.ui.widget

import kotlinx.coroutines.CoroutineScope

// 动画处理类
internal class CheckSVipInRoomAnimationBlock(private val roomAnimView: RoomAnimView) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ) {
        /**
         * 保护机制
         */
        roomAnimView.isShowingSVipInAnim = false
        roomAnimView.takeSVipInAnimMsg()
    }
}
