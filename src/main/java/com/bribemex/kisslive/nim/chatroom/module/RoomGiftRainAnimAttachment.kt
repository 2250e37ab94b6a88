/*
 * Decodes a room gift-rain signal: whether the rain is playing, its version, the room id and the
 * gift icon. Every field falls back to false, 0 or "" when the JSON or the key is missing.
 * packData sends an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class RoomGiftRainAnimAttachment : CustomAttachment(CustomAttachmentType.ROOM_GIFT_RAIN) {
    /**
     * 是否在礼物雨状态
     */
    var isPlay: Boolean = false
    var version: Long = 0
    var roomId: String = ""
    var giftIcon: String = ""
    override fun parseData(json: JSONObject?) {
        isPlay = json?.getBoolean("isPlay")?:false
        // A missing key makes getLong return null, so the elvis operator stores 0, for example.
        version = json?.getLong("version")?: 0
        roomId = json?.getString("roomId")?: ""
        giftIcon = json?.getString("giftIcon")?: ""
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }
}
