/*
 * Sets each of the local player's chess pieces to selectable or not, following tryAble, on the
 * main thread. It returns early if the room has no ludo data or pieces.
 */
package com.bribemex.kisslive.ui.view

import com.bribemex.kisslive.room.data.RoomDataCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MovableChessHighlighter(private val tryAble: Boolean) {
    suspend fun run() {
        // Enabling waits 200 ms first, while disabling takes effect at once.
        if (tryAble) {
            delay(200)
        }
        val ludo = RoomDataCenter.getInstance().ludo ?: return
        val myChess = ludo.myChess ?: return
        for (it in myChess) {
            withContext(Dispatchers.Main) {
                it?.view?.selectable(tryAble)
            }
        }
    }
}
