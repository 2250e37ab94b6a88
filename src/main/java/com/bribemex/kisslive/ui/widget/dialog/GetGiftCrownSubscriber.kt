/*
 * Handles the gift header response for one gift. A response with a user id is stamped, cached as
 * JSON under the given key and shown as the crown, while a blank id shows an empty crown. The
 * crown and description reach the dialog only if it still shows the same gift.
 */
package com.bribemex.kisslive.ui.widget.dialog

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.bean.resp.RespUserEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson

class GetGiftCrownSubscriber(
    private val dataKey: String,
    private val dialog: RoomGiftDialog,
    private val giftId: String
) : DefaultSubscriber<RespUserEntity>() {

    override fun onSuccess(entity: RespUserEntity?) {
        DebugLog.e("ALLYUCGFAKQI", "请求 【gift/header】接口 --> success")
        // A null body goes to the network error path, which only logs.
        if (entity == null) {
            this.onNetError("data exception")
            return
        }
        val userId = entity.userInfo?.userId
        if (userId.isNullOrBlank()) {
            DebugLog.e("ALLYUCGFAKQI", "返回的 userInfo.userId 为空！！！")
            dialog.showEmptyCrown(giftId)
        } else {
            // Saving errors are swallowed so the crown is still shown.
            try {
                entity.insertTime = System.currentTimeMillis()
                val json = toJson(entity)
                MMKVUtil.getInstance().encodePrimitive(dataKey, json)
                DebugLog.e("ALLYUCGFAKQI", "保存netRespondData到本地 --> dataKey = $dataKey , jsonStr = $json")
            } catch (_: Exception) {}

            // The dialog may have switched gifts while the request ran, so results for an older
            // gift are dropped.
            if (dialog.giftId == giftId) {
                dialog.showCrown(entity.userInfo, giftId)
            }
        }

        if (dialog.giftId == giftId) {
            DebugLog.e("ALLYUCGFAKQI", "this.giftId == giftId --> ")
            val urlStr = entity.giftDescRoute?.bannerImg
            // Only true when closeGiftBanner is "0" and a banner image URL exists; "1" or a blank
            // URL gives false.
            val needGiftDesc =
                "0" == entity.closeGiftBanner && !urlStr.isNullOrBlank()
            dialog.showDesc(
                "请求 [gift/header] 接口成功",
                giftId,
                needGiftDesc,
                entity.giftDesc,
                entity.giftDescRoute,
                entity.randomPoolGiftInfoList,
                entity.bannerActivity
            )
        }
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        DebugLog.e("ALLYUCGFAKQI", "请求 【gift/header】接口 --> failed")
    }

    override fun onNetError(message: String?) {
        DebugLog.e("ALLYUCGFAKQI", "请求 【gift/header】接口 --> failed")
    }
}
