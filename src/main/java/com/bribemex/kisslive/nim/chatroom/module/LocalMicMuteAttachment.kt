/*
 * Converts an operation value, a user ID and a room ID to and from JSON under keys named after the
 * fields. Output from packData fed back into parseData restores the same three fields.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

/**
 * 本地禁麦消息通知
 */
class LocalMicMuteAttachment : CustomAttachment(CustomAttachmentType.VCR_LOCAL_MIC_MUTE) {
    /**
     * 用户操作的值
     */
    var optValue: String? = null

    /**
     * 用户id
     */
    var userId: String? = null

    /**
     * 房间ID
     */
    var roomId: String? = null
    override fun packData(): JSONObject {
        val obj = JSONObject()
        // Each key is written even when its field is null.
        obj["optValue"] = optValue
        obj["userId"] = userId
        obj["roomId"] = roomId
        return obj
    }

    override fun parseData(data: JSONObject) {
        // A field changes only when its key is present, so absent keys keep earlier values, while
        // a key holding null clears the field.
        if (data.containsKey("optValue")) {
            optValue = data.getString("optValue")
        }
        if (data.containsKey("userId")) {
            userId = data.getString("userId")
        }
        if (data.containsKey("roomId")) {
            roomId = data.getString("roomId")
        }
    }
}
