/*
 * Handles the result of a PK queue fetch for a chat room. A result whose room ID no longer matches
 * RoomDataCenter's current room is dropped. On success, each entry whose key contains
 * "roomOutPkInfo" goes to RoomDataCenter.filterQueueData together with a PkQueueEntryCallback
 * bound to that entry. Failures are only logged.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.im.manager.IIMFetchQueueListener
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.netease.nimlib.sdk.util.Entry

/**
 * from is used only in the success log, to record which caller started the fetch.
 */
class ChatRoomPkQueueListener(private val from: String) : IIMFetchQueueListener {

    override fun onFailed(requestRoomId: String, errorCode: Int, errorMsg: String) {
        DebugLog.e("UGYWYSTWGCMJ", "_")
        DebugLog.e("UGYWYSTWGCMJ", "请求 [PK队列] 数据 失败 , errorCode = $errorCode , errorMsg = $errorMsg")
        if (RoomDataCenter.instance.roomId != requestRoomId) {
            DebugLog.e("SUSQIQNERNDN", "请求 [PK队列] 数据 成功 --> 但是请求的房间ID和当前房间ID不一致 !!!")
            return
        }
    }

    override fun onSuccess(requestRoomId: String, queueDataList: List<Entry<String, String>>) {
        DebugLog.e("UGYWYSTWGCMJ", "请求 [PK队列] 数据 成功 --> from = $from")
        if (RoomDataCenter.instance.roomId != requestRoomId) {
            DebugLog.e("SUSQIQNERNDN", "请求 [PK队列] 数据 成功 --> 但是请求的房间ID和当前房间ID不一致 !!!")
            return
        }
        queueDataList.forEach {
            val nodeName = it.key
            // This is a substring match, so several matching keys each get their own
            // filterQueueData call, each with a one-element list.
            if (nodeName.contains("roomOutPkInfo")) {
                val pkInfoEntryList = ArrayList<Entry<String, String>>()
                pkInfoEntryList.add(it)

                RoomDataCenter.instance.filterQueueData(
                    "【PK队列】: 单独处理 roomOutPkInfo 节点",
                    pkInfoEntryList,
                    true,
                    PkQueueEntryCallback(it)
                )
            }
        }
    }
}
