/*
 * Carries room announcement text taken from an incoming custom chat-room attachment. Parsing reads
 * the text, while packing yields an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class ChatRoomAnnouncementUpdateAttachment : CustomAttachment(CustomAttachmentType.roomAnnouncementUpdate) {
    var roomAnnouncement = ""
    override fun parseData(obj: JSONObject?) {
        // A null payload or an absent key leaves an empty string rather than null.
        roomAnnouncement = obj?.getString("roomAnnouncement") ?: ""
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }
}
