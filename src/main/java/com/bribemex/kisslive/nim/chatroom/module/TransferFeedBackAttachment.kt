/*
 * Carries a gold transfer result as two strings. packData writes them under the same keys that
 * parseData reads, so a packed object parses back to the same values.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class TransferFeedBackAttachment : CustomAttachment(CustomAttachmentType.transferFeedBack) {
    override fun packData(): JSONObject {
        val obj = JSONObject()
        obj["gold"] = gold
        obj["goldType"] = goldType
        return obj
    }

    /**
     * Unlike its sibling attachments, this override takes a non-null object; a missing key sets
     * the field to null.
     */
    override fun parseData(data: JSONObject) {
        gold = data.getString("gold")
        goldType = data.getString("goldType")
    }

    var gold: String? = null
    var goldType: String? = null
}
