/*
 * Converts a list of departing user IDs to and from a JSON payload under the userIds key.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class ChatRoomMemberLeaveAttachment : CustomAttachment(CustomAttachmentType.VCR_MEMBER_LEAVE) {
    val userIds: MutableList<String> = ArrayList()
    override fun packData(): JSONObject {
        val obj = JSONObject()
        obj["userIds"] = JSONArray(userIds as List<Any>)
        return obj
    }

    override fun parseData(obj: JSONObject?) {
        val jsonArray = obj?.getJSONArray("userIds")
        // Appends without clearing, so parsing twice on one instance duplicates IDs. Non-string
        // elements are skipped, and a null payload or a missing array adds nothing.
        jsonArray?.forEach {
            if (it is String) {
                userIds.add(it)
            }
        }
    }
}
