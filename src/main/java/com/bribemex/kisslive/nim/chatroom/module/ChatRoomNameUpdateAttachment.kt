/*
 * Reads a new room name from an incoming attachment, while packing emits an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class ChatRoomNameUpdateAttachment : CustomAttachment(CustomAttachmentType.roomNameUpdate) {
    var roomName: String = ""
    override fun parseData(data: JSONObject) {
        // The roomName key must be present, because a null from getString cannot be stored in the
        // non-null field.
        roomName = data.getString("roomName")
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }
}
