package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment

class ChatRoomCoverUpdateAttachment : CustomAttachment(91) {
    var roomCover = ""
    override fun parseData(obj: JSONObject?) {
        roomCover = obj?.getString("roomCover") ?: ""
    }

    /**
     * Packs an empty object, because roomCover is only read from incoming data.
     */
    override fun packData(): JSONObject {
        return JSONObject()
    }
}
