/*
 * Suspending RoomAnimView extension that only delegates to resetRoomStreamer.
 */
package com.bribemex.kisslive.room.ui.widget

/**
* 重设推流对象状态
*/
suspend fun RoomAnimView.resetStreamerAfterSafety(){
    resetRoomStreamer()
}
