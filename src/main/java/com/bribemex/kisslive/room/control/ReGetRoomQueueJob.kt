/*
 * Requests a fresh chat room PK queue tagged with the given source; it is skipped when no chat
 * room controller exists.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.room.data.RoomDataCenter
import kotlinx.coroutines.CoroutineScope

/**
 * 重新获取房间 PK 队列信息
 */
internal suspend fun CoroutineScope.reGetRoomQueueJob(from: String) {
    RoomDataCenter.getInstance().controller.mChatRoomController?.getChatRoomPkQueue(from)
}
