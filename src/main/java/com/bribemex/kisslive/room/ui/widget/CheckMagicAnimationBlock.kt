/*
 * Clears the magic-gift flag on the shared RoomAnimView, then asks it to take the next magic gift
 * message.
 */
package com.bribemex.kisslive.room.ui.widget

import kotlinx.coroutines.CoroutineScope

// 动画处理类
internal class CheckMagicAnimationBlock(private val roomAnimView: RoomAnimView) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ) {
        /**
         * 保护机制
         */
        roomAnimView.isShowingMagicGift = false
        roomAnimView.takeMagicGiftMsg()
    }
}
