/*
 * Logs a finished batch of queue entries and hands it to the callback unless the data center's
 * isShutdownHandleQueueDataVersion flag is set.
 */
package com.bribemex.kisslive.room.data

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.netease.nimlib.sdk.util.Entry

/**
 * 队列数据处理完成后，未中断时回调有效数据
 */
internal suspend fun RoomDataCenter.filterQueueDataCallback(
    timestamp: Long,
    from: String,
    isFullQueueInfo: Boolean,
    validQueueDataList: java.util.ArrayList<Entry<String, String>>,
    callback: (validQueueDataList: List<Entry<String, String>>) -> Unit
) {
    DebugLog.e("NVCXRPBQHSNP", "_")
    DebugLog.e(
        "NVCXRPBQHSNP",
        "\n timestamp = $timestamp , 处理完成 from = $from , isFullQueueInfo = $isFullQueueInfo , validQueueDataList.size = ${validQueueDataList.size} , isMainThread = ${OtherTools.isMainThread()} \n"
    )
    DebugLog.e("NVCXRPBQHSNP", "_")
    // The flag is checked only after processing has finished, so a shut-down batch is dropped
    // silently and the caller is not told.
    if (isShutdownHandleQueueDataVersion) {
        // 中断处理
        DebugLog.e("NVCXRPBQHSNP", "-------------------------------------> 中断处理 ${"\u2464"} !!!")
        DebugLog.e("NVCXRPBQHSNP", "_")
    } else {
        callback.invoke(validQueueDataList)
    }
}
