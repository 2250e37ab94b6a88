/*
 * Carries a room cover value from an incoming custom attachment. Packing writes no fields, so the
 * value arrives only through parseData.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class ChatRoomCoverUpdateAttachment : CustomAttachment(CustomAttachmentType.roomCoverUpdate) {
    var roomCover = ""
    override fun parseData(obj: JSONObject?) {
        // A null payload or an absent key gives an empty string.
        roomCover = obj?.getString("roomCover") ?: ""
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }
}
