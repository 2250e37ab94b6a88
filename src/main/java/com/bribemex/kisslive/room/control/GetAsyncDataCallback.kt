/*
 * Wraps an optional subscriber for the chat room's async-data request, logging each outcome. A
 * non-null result is cached in RoomDataCenter first, then every result and error is forwarded
 * unchanged to the observer, if there is one.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.model.ChatRoomAsyncData
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter

class GetAsyncDataCallback(private val observer: DefaultSubscriber<ChatRoomAsyncData>?) : DefaultSubscriber<ChatRoomAsyncData>() {
    override fun onSuccess(data: ChatRoomAsyncData?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/asynchronousData] 接口 --> success")
        // Null data leaves the previously cached asyncData in place, yet is still forwarded as
        // null.
        data?.let { RoomDataCenter.getInstance().asyncData = it }
        // Because the cache is written first, the observer reads the new value from
        // RoomDataCenter.
        observer?.onSuccess(data)
    }

    override fun onApiError(errorCode: Int, errorMsg: String?, exceptionData: Any?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/asynchronousData] 接口 --> failed : errorCode = $errorCode , errorMsg = $errorMsg")
        // Errors are only logged and passed on; the cached data is not cleared.
        observer?.onApiError(errorCode, errorMsg, exceptionData)
    }

    override fun onNetError(errorMsg: String?) {
        DebugLog.e("SUSQIQNERNDN", "调用 [chatRoom/asynchronousData] 接口 --> failed : errorMsg = $errorMsg")
        observer?.onNetError(errorMsg)
    }

}
