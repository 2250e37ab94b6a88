package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment

class TransferFeedBackAttachment : CustomAttachment(283) {
    override fun packData(): JSONObject {
        val obj = JSONObject()
        obj["gold"] = gold
        obj["goldType"] = goldType
        return obj
    }

    /**
     * data is non-null here; an absent key leaves that field null.
     */
    override fun parseData(data: JSONObject) {
        gold = data.getString("gold")
        goldType = data.getString("goldType")
    }

    var gold: String? = null
    var goldType: String? = null
}
