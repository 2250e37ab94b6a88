/*
 * Reads a user ID and an operation value from an incoming mic-mute attachment, while packing emits
 * an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

/**
 * 禁麦自定义消息通知
 */
class ChatRoomMicMuteAttachment : CustomAttachment(CustomAttachmentType.micMute) {
    var userId: String = ""
    var optValue: String = ""
    override fun parseData(data: JSONObject) {
        // Both keys must be present: getString returns null for a missing key, and that null
        // cannot go into these non-null fields, so the assignment throws.
        userId = data.getString("userId")
        optValue = data.getString("optValue")
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }

}
