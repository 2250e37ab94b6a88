/*
 * Settles one request of a burst gift send against the shared RoomDataCenter state. On success it
 * runs on an IO coroutine tied to the room activity. There it records any gold gained, deducts the
 * cost from the running burst total, sets the reset flag, counts down pending requests and stores
 * the new gold balance. Error paths also count down pending requests.
 */
package com.bribemex.kisslive.room.control

import androidx.lifecycle.lifecycleScope
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespSendBurst
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.EventShouldClose
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import org.greenrobot.eventbus.EventBus

class SendBurstSubscriber(
    private val toUserIds: String,
    private val giftPrice: Long,
    private val times: Int
) : DefaultSubscriber<RespSendBurst>() {
    override fun onSuccess(burst: RespSendBurst?) {
        burst?.let {
            val activity = RoomDataCenter.instance.controller.mContext?.get() ?: return
            CoroutinesUtil.launchIO(activity.lifecycleScope) {
                // Only a positive gain overwrites burstGoldsGains, so a zero keeps the earlier
                // value.
                if (it.totalGoldsGain > 0) {
                    RoomDataCenter.instance.burstGoldsGains = it.totalGoldsGain.toLong()
                }

                // Recipients are counted as comma-separated pieces, so "7,8,9" gives 3, and an id
                // without a comma counts as 1.
                var toUserIdsCount = 1
                if(toUserIds.contains(",")){
                    toUserIdsCount = 0
                    toUserIds.split(",").forEach {
                        toUserIdsCount += 1
                    }
                }

                // Example: price 10, times 2 and three recipients deducts 60.
                RoomDataCenter.instance.burstTotalGold -= giftPrice * times * toUserIdsCount

                val continueId = it.continueId
                RoomDataCenter.instance.burstGiftShouldReset = continueId.isNullOrBlank()
                RoomDataCenter.instance.burstNetTimes -= 1

                UserAccountProvider.instance().gold = it.gold.toLong()
            }
        }
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        // Code 25403 skips the toast and the close event but still counts down pending requests.
        if (code != 25403) {
            toast(message)
            EventBus.getDefault().post(EventShouldClose())
        }
        RoomDataCenter.instance.burstNetTimes -= 1
    }

    override fun onNetError(message: String?) {
        toast(R.string.net_error)
        RoomDataCenter.instance.burstNetTimes -= 1
        RoomDataCenter.instance.burstGiftShouldReset = false
    }
}
