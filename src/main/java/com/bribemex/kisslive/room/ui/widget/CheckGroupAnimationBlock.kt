/*
 * Clears the gift-showing flag on the shared RoomAnimView, then asks it to take the next gift
 * message.
 */
package com.bribemex.kisslive.room.ui.widget

import kotlinx.coroutines.CoroutineScope

// 动画处理类
internal class CheckGroupAnimationBlock(private val roomAnimView: RoomAnimView) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ) {
        /**
         * 保护机制
         */
        roomAnimView.isShowingGift = false
        roomAnimView.takeGiftMsg()
    }
}
