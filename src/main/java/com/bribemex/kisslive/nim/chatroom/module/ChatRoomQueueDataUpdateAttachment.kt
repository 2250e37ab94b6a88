/*
 * Holds chat-room queue key/value pairs as a string map. parseData fills the map from every JSON
 * key, packData writes it back unchanged, and getQueueDataList exposes a filtered list of entries.
 * Until parseData receives a non-null object, the map stays null, so the list is empty and the
 * packed object has no keys.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType
import com.netease.nimlib.sdk.util.Entry

class ChatRoomQueueDataUpdateAttachment : CustomAttachment(CustomAttachmentType.CHAT_ROOM_QUEUE_DATA_UPDATE) {
    private var queueDataMap: MutableMap<String, String>? = null
    fun getQueueDataList(): List<Entry<String, String>> {
        if (queueDataMap.isNullOrEmpty()) return emptyList()
        // 过滤String类型的空值
        val filterMap = (queueDataMap ?: emptyMap()).filter { !it.key.isNullOrEmpty() && !it.value.isNullOrEmpty() }
        val sorted = ArrayList<Entry<String, String>>(filterMap.size)

        // 遍历 Map，添加 Entry 到数组
        filterMap.forEach { entry ->
            val element = Entry(entry.key, entry.value)
            sorted.add(element)
        }
        return sorted
    }


    override fun packData(): JSONObject {
        val obj = JSONObject()
        queueDataMap?.entries?.forEach {
            obj[it.key] = it.value
        }
        return obj
    }

    override fun parseData(obj: JSONObject?) {
        if (obj != null) {
            val map = mutableMapOf<String, String>()
            obj.keys.forEach { key ->
                map[key] = obj.getString(key)
            }
            // Replaces any earlier map wholesale, while a null object keeps the previous one.
            queueDataMap = map
        }
    }
}
