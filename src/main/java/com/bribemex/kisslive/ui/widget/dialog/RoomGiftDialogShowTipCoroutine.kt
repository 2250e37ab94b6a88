package com.bribemex.kisslive.ui.widget.dialog

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that shows the send-gift tip of a RoomGiftDialog after its short delay.
 */
class RoomGiftDialogShowTipCoroutine(
    private val dialog: RoomGiftDialog
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.showTipDelayed()
    }
}
