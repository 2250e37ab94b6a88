/*
 * Syncs one video's playback-control change in VCR video mode. packData writes
 * controlPlayBackType, the operator, an optional videoInfo, version and time. parseData reads
 * those keys back, and an absent number key becomes 0. videoInfo leaves through fastjson and
 * returns by re-serialising the object to a string for Gson.
 */
package com.bribemex.kisslive.nim.chatroom.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bribemex.kisslive.net.bean.resp.VideoModel
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType

class VCRVideoModeVideoPlayStatusChangedAttachment : CustomAttachment(CustomAttachmentType.VCR_VIDEO_MODE_VIDEO_PLAY_STATUS_CHANGED) {
    var controlPlayBackType: Int = 0
    var operatorUserId: String = ""
    var videoInfo: VideoModel? = null
    var version: Long = 0
    var time: Long = 0
    override fun packData(): JSONObject {
        val obj = JSONObject()
        obj.put("controlPlayBackType", controlPlayBackType)
        obj.put("operatorUserId", operatorUserId)
        // A null videoInfo is omitted, so a receiver's parseData skips it and keeps its earlier
        // videoInfo.
        if (videoInfo != null) {
            obj.put("videoInfo", JSON.toJSON(videoInfo))
        }
        obj.put("version", version)
        obj.put("time", time)
        return obj
    }

    override fun parseData(json: JSONObject?) {
        json?.let {
            controlPlayBackType = it.getIntValue("controlPlayBackType")
            operatorUserId = it.getString("operatorUserId")
            if (it.containsKey("videoInfo")) {

                // Unlike the list case, this conversion has no try block, so a parse failure
                // propagates out of parseData before version and time are set.
                videoInfo = GsonManager.parseJson2Bean(
                    json.getJSONObject("videoInfo").toJSONString(),
                    VideoModel::class.java
                )
            }
            version = it.getLongValue("version")
            time = it.getLongValue("time")
            return
        }
    }
}
