/*
 * Applies a successful room gift send. The response's diamond, crystal and gold balances replace
 * the account's, and an update event is posted after each one. The session spending total for the
 * currency used then grows by the price. Last, it posts a gift success event and uploads a
 * behavior record carrying the gift id. Errors only toast.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventCrystalUpdate
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.eventbus.EventGiftSendSuccess
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.model.CurrencyType
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespSendGift
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.track
import org.greenrobot.eventbus.EventBus

/**
 * 房间发送礼物的回调
 */
class SendGiftSubscriber(
    private val currencyType: CurrencyType,
    private val totalPrice: Int,
    private val giftId: String
) : DefaultSubscriber<RespSendGift>() {
    override fun onSuccess(gift: RespSendGift?) {
        // A null response skips every update and event below.
        gift?.let {
            UserAccountProvider.instance().diamond = it.diamond
            EventBus.getDefault().post(EventDiamondUpdate())

            UserAccountProvider.instance().crystal = it.crystal
            EventBus.getDefault().post(EventCrystalUpdate())

            UserAccountProvider.instance().gold = it.gold
            EventBus.getDefault().post(EventGoldUpdate())

            // A value of 1 queues an otherwise empty RoomMsg flagged isBeckoningIsNotOpen into the
            // room message queue.
            if (it.beckoningIsNotOpen == 1) {
                RoomDataQueueCenter.getInstance().putRoomMessage(RoomMsg().apply {
                    this.isBeckoningIsNotOpen = true
                })
            }

            // Diamond and gold sends add totalPrice to their session totals, so sendGold 100 plus
            // a 30 gift gives 130. Crystal sends change no total and are tracked under their own
            // event name.
            when (currencyType) {
                CurrencyType.DIAMOND -> {
                    track("consume_gift_suc")
                    RoomDataCenter.instance.sendDiamond = RoomDataCenter.instance.sendDiamond + totalPrice
                }
                CurrencyType.GOLD -> {
                    track("consume_gift_suc")
                    RoomDataCenter.instance.sendGold = RoomDataCenter.instance.sendGold + totalPrice
                }
                CurrencyType.CRYSTAL -> {
                    track("consume_crystal")
                }
            }

            EventBus.getDefault().post(EventGiftSendSuccess())
            AppApi.uploadBehavior("聊天室页面", null, "点击", "礼物", "发送成功", giftId)
        }
    }

    override fun onApiError(code: Int, message: String?, data: Any?) {
        toast(message)
    }

    override fun onNetError(message: String?) {
        toast(R.string.net_error)
    }
}
