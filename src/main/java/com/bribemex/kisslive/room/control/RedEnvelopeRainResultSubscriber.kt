/*
 * Handles the response to a red envelope rain claim. A non-empty reward list is recorded as a
 * "领取成功" behavior event and appended to RoomDataCenter.redEnvelopeRainResult. A null or empty list
 * is recorded as "抢空了". API errors, network errors and a null body do nothing.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.net.bean.resp.RespRedEnvelope
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.behavior

class RedEnvelopeRainResultSubscriber : DefaultSubscriber<RespRedEnvelope>() {

    override fun onApiError(code: Int, msg: String?, data: Any?) {
    }

    override fun onNetError(msg: String?) {
    }

    override fun onSuccess(data: RespRedEnvelope?) {
        if (data != null) {
            val prizeList = data.rewardPrizeList
            val isEmpty = prizeList == null || prizeList.isEmpty()
            if (!isEmpty) {
                val roomId = RoomDataCenter.instance.roomId
                behavior("聊天室页面", true, "红包雨", "领取成功", "", roomId ?: "")
                // addAll appends to whatever the shared list already holds.
                RoomDataCenter.instance.redEnvelopeRainResult.addAll(data.rewardPrizeList)
            } else {
                val roomId = RoomDataCenter.instance.roomId
                behavior("聊天室页面", true, "红包雨", "抢空了", "", roomId ?: "")
            }
        }
    }
}
