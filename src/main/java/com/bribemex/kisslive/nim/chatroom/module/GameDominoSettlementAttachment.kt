/*
 * Decodes a domino settlement payload made of a round number, an over flag and a list of score
 * rows. The scores arrive as JSON text that Gson re-parses into ScoreBoardData objects, and
 * packing emits an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType
import com.bribemex.kisslive.util.LogHelper
import com.google.gson.Gson
import com.google.gson.JsonParser

class GameDominoSettlementAttachment : CustomAttachment(CustomAttachmentType.dominoSettlement) {
    var roundNo: String? = null
    var over: Boolean = false
    var scores: ArrayList<ScoreBoardData>? = null
    override fun parseData(obj: JSONObject?) {
        try {
            roundNo = obj?.getString("roundNo")
            // An absent key, a null value, a false value or a null payload all give false.
            over = obj?.getBoolean("over") == true
            val scoreList = ArrayList<ScoreBoardData>()
            val scoresToString = obj?.getString("scores")
            val jsonArray = JsonParser().parse(scoresToString).asJsonArray
            val gson = Gson()
            jsonArray.forEach {
                val scoreBoardData: ScoreBoardData = gson.fromJson(it, ScoreBoardData::class.java)
                scoreList.add(scoreBoardData)
            }
            // Assigned only after every row converts, so a failure part-way leaves scores as they
            // were, even though roundNo and over may already be updated.
            scores = scoreList

        } catch (e: Exception) {
            // Any parse error, including a missing or non-array scores value, is logged and
            // swallowed.
            LogHelper.e(e.message)
        }
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }
}
