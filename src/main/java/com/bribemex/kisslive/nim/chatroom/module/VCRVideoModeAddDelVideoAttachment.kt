/*
 * Syncs the adding or deleting of videos in VCR video mode. packData writes manageType, the
 * operator, an optional videoList, version and time, and parseData reads the same keys. videoList
 * goes out through fastjson and comes back by re-serialising the array to a string for Gson.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.net.bean.resp.VideoModel
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType
import com.google.gson.reflect.TypeToken

class VCRVideoModeAddDelVideoAttachment : CustomAttachment(CustomAttachmentType.VCR_VIDEO_MODE_ADD_DEL_VIDEO) {
    var manageType: Int = 0
    var operatorUserId: String = ""
    var videoList: List<VideoModel>? = null
    var version: Long = 0
    var time: Long = 0
    override fun packData(): JSONObject {
        val obj = JSONObject()
        obj.put("manageType", manageType)
        obj.put("operatorUserId", operatorUserId)
        // A null list is left out entirely, so on the receiving side containsKey fails and the
        // previous videoList is kept.
        if (videoList != null) {
            obj.put("videoList", JSON.toJSON(videoList))
        }
        obj.put("version", version)
        obj.put("time", time)
        return obj
    }

    override fun parseData(json: JSONObject?) {
        json?.let {
            // getIntValue and getLongValue yield 0 for missing keys; for example, an absent
            // manageType parses as 0.
            manageType = it.getIntValue("manageType")
            operatorUserId = it.getString("operatorUserId")
            // A malformed list is caught and printed here, so version and time below are still
            // parsed.
            try {
                if (it.containsKey("videoList")) {
                    videoList = GsonManager.parseJson2List(
                        json.getJSONArray("videoList").toJSONString(),
                        object : TypeToken<ArrayList<VideoModel>>() {}.type
                    ) as ArrayList<VideoModel>

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            version = it.getLongValue("version")
            time = it.getLongValue("time")
            return
        }
    }
}
