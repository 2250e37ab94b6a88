/*
 * Stores the user's gold balance from a response and posts EventGoldUpdate to the default
 * EventBus. Failures change nothing.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.net.bean.resp.RespUserGold
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import org.greenrobot.eventbus.EventBus

class UpdateGoldSubscriber : DefaultSubscriber<RespUserGold?>() {
    override fun onSuccess(response: RespUserGold?) {
        response?.let {
            if (!response.gold.isNullOrBlank()) {
                // Missing or blank gold leaves the stored balance alone and posts nothing, so the
                // "0" fallback is never used. A non-numeric value makes toLong throw
                // NumberFormatException here.
                UserAccountProvider.instance().gold = (response.gold ?: "0").toLong()
                EventBus.getDefault()
                    .post(EventGoldUpdate())
            }
        }
    }

    override fun onApiError(
        code: Int,
        info: String?,
        submitData: Any?
    ) {
    }

    override fun onNetError(info: String?) {
    }
}
