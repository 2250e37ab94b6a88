/*
 * Converts a content string and a lastText string to and from JSON under keys of the same names.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class P2PReSendAttachment : CustomAttachment(CustomAttachmentType.P2PReSendMsg) {
    var content: String? = null
    var lastText: String? = null

    override fun packData(): JSONObject {
        val obj = JSONObject()
        // Both keys are put into the object even when their values are null.
        obj["content"] = content
        obj["lastText"] = lastText
        return obj
    }

    override fun parseData(data: JSONObject) {
        // An absent key leaves the existing value in place, while a present key holding null sets
        // the field to null.
        if (data.containsKey("content")) {
            content = data.getString("content")
        }
        if (data.containsKey("lastText")) {
            lastText = data.getString("lastText")
        }
    }

}
