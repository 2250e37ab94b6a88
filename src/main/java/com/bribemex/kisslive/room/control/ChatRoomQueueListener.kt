/*
 * Handles the result of a full chat room queue fetch. A stale result, whose room ID differs from
 * RoomDataCenter's current room, is dropped. Otherwise the whole entry list is passed to the
 * controller's mChatRoomHandleListener.onRoomQueueSuccess. Failures are only logged, whether or
 * not the room matches.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.im.manager.IIMFetchQueueListener
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.netease.nimlib.sdk.util.Entry

class ChatRoomQueueListener(private val from: String, private val controller: ChatRoomController) : IIMFetchQueueListener {

    override fun onFailed(requestRoomId: String, errorCode: Int, errorMsg: String) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "请求 [房间队列] 数据 失败 , errorCode = $errorCode , errorMsg = $errorMsg")
        if (RoomDataCenter.instance.roomId != requestRoomId) {
            DebugLog.e("SUSQIQNERNDN", "请求 [房间队列] 数据 失败 --> 但是请求的房间ID和当前房间ID不一致 !!!")
        }
    }

    override fun onSuccess(requestRoomId: String, queueDataList: List<Entry<String, String>>) {
        DebugLog.e("SUSQIQNERNDN", "请求 [房间队列] 数据 成功 --> from = $from")
        if (RoomDataCenter.instance.roomId != requestRoomId) {
            DebugLog.e("SUSQIQNERNDN", "请求 [房间队列] 数据 成功 --> 但是请求的房间ID和当前房间ID不一致 !!!")
            return
        }
        // Past the check, the current ID equals the non-null requestRoomId, so the empty-string
        // fallback only satisfies the nullable type.
        AppApplication.currentRoomId = RoomDataCenter.instance.roomId ?: ""
        controller.mChatRoomHandleListener.onRoomQueueSuccess("队列接口-完整队列信息", queueDataList, true)
    }
}
