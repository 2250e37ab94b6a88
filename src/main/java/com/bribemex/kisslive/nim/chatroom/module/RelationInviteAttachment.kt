/*
 * Reads a relation invitation out of a custom chat message's JSON. Title and content arrive as
 * JSON strings and are decoded into string maps through GsonManager. The other fields are copied
 * directly. state is never read from the JSON, so it starts at normalState. packData returns an
 * empty object, so none of these fields are written back out.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType
import com.google.gson.reflect.TypeToken

class RelationInviteAttachment : CustomAttachment(CustomAttachmentType.relationInvite) {
    /**
     * The possible values of state are string codes "0" to "3", not numbers.
     */
    companion object {
        @JvmStatic
        val normalState: String = "0"
        @JvmStatic
        val agreeState: String = "1"
        @JvmStatic
        val rejectState: String = "2"
        @JvmStatic
        val expiredState: String = "3"
    }
    var inviteId: String? = null
    /**
     * parseData overwrites this "" default with null when the key is absent, because getString
     * returns null for a missing key.
     */
    var fromUserHead: String? = ""
    var relationType: String? = null
    var title: HashMap<String, String>? = null
    var content: HashMap<String, String>? = null
    var icon: String? = null
    var expireDate: Long? = null
    var state: String = normalState
    override fun parseData(json: JSONObject?) {
        inviteId = json?.getString("inviteId")
        content =
            GsonManager.parseJson2Map2(json?.getString("content"), object : TypeToken<HashMap<String, String>>() {}.type)
        relationType = json?.getString("relationType")
        title =
            GsonManager.parseJson2Map2(json?.getString("title"), object : TypeToken<HashMap<String, String>>() {}.type)
        icon = json?.getString("icon")
        // getLong returns a boxed Long, so a missing key leaves expireDate null instead of 0.
        expireDate = json?.getLong("expireDate")
        fromUserHead = json?.getString("fromUserHead")

    }

    override fun packData(): JSONObject {
        return JSONObject()

    }
}
