/*
 * Holds a chat room's queue map, read from the JSON key queueInfo, and exposes it as Entry pairs.
 */
package com.bribemex.kisslive.net.bean.resp

import com.google.gson.annotations.SerializedName
import com.netease.nimlib.sdk.util.Entry

data class RespGetChatRoomQueueInfo(
    @SerializedName("queueInfo")
    private val _queueDataMap: Map<String, String>? = null
) {
    /**
     * Drops pairs whose key or value is null or empty, so the !! calls cannot fail; for example
     * {a=1, b=} yields one Entry(a, 1).
     */
    val queueDataList: List<Entry<String, String>>
        get() = if (_queueDataMap.isNullOrEmpty()) listOf() else _queueDataMap.filter { entry ->
            entry.key.isNullOrEmpty().not() && entry.value.isNullOrEmpty().not()
        }.map { Entry(it.key!!, it.value!!) }
}
