/*
 * Receives the lucky gift lookup for a GiftGroupAttachment and always ends by calling
 * controller.processLuckyGift, so the gift is still processed when the lookup fails. On success it
 * first copies the result fields onto the attachment, sets needApi to "2" and installs the
 * returned msgContent JSON as the message's remote extension. On an API or network failure the
 * attachment is passed on unchanged with the original customData. Failure toasts appear only when
 * debug logging is on.
 */
package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.net.bean.resp.RespLuckyGiftResult
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.util.toastLongNow
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

class GiftGroupMsgSubscriber(
    private val attachment: GiftGroupAttachment,
    private val chatRoomMessage: ChatRoomMessage?,
    private val controller: ChatRoomController,
    private val fromUserId: String,
    private val customData: String
) : DefaultSubscriber<RespLuckyGiftResult>() {

    override fun onApiError(code: Int, msg: String, data: Any?) {
        DebugLog.e("JKTITDQFLOXN", "请求接口失败(onApiError) --> code = $code , msg = $msg")
        if (DebugLog.logIsOpen) {
            toastLongNow("请求幸运礼物消息扩展信息失败,将无法显示消息扩展信息 --> code = $code , msg = $msg")
        }
        controller.processLuckyGift(chatRoomMessage, attachment, fromUserId, customData)
    }

    override fun onNetError(msg: String) {
        DebugLog.e("JKTITDQFLOXN", "请求接口失败(onNetError) --> msg = $msg")
        if (DebugLog.logIsOpen) {
            toastLongNow("请求幸运礼物消息扩展信息失败,将无法显示消息扩展信息 --> msg = $msg")
        }
        controller.processLuckyGift(chatRoomMessage, attachment, fromUserId, customData)
    }

    override fun onSuccess(data: RespLuckyGiftResult) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("JKTITDQFLOXN", "请求接口成功 --> msgContent = ${data.msgContent}")
        }
        data.parse()
        val luckyGiftResult = data.resultList
        // Fields are overwritten only where the result has them: giftType stays as it was when
        // null and gifts when the list is empty, while vip, groupId and randomGiftId fall back to
        // "" and nobility is copied as is.
        luckyGiftResult?.let { result ->
            result.giftType?.let { type -> attachment.giftType = type }
            if (result.gifts.isNotEmpty()) attachment.gifts = result.gifts
            attachment.vip = result.vip ?: ""
            attachment.groupId = result.groupId ?: ""
            attachment.randomGiftId = result.randomGiftId ?: ""
            attachment.nobility = result.nobility
            // A missing or malformed name map throws here and is only printed, leaving
            // randomGiftNameMap as it was while the fields above are already set.
            try {
                val randomGiftNameMap =
                    GsonManager.parseJson2Map2<String, String>(result.randomGiftNameMap ?: "", GiftGroupRandomNameMapType().type) as HashMap<String, String>
                attachment.randomGiftNameMap = randomGiftNameMap
            } catch (e : Exception) { e.printStackTrace() }
        }

        attachment.needApi = "2"

        // With a null message only the attachment is updated. If parsing fails, neither the remote
        // extension nor attachment.ext is set, because ext is assigned after setRemoteExtension.
        chatRoomMessage?.apply {
            try {
                val ext = GsonManager.parseJson2Map2<String, Any>(data.msgContent, GiftGroupExtMapType().type) as Map<String, Any>
                setRemoteExtension(ext)
                this@GiftGroupMsgSubscriber.attachment.ext = data.msgContent
            } catch (e : Exception) { e.printStackTrace() }
        }

        // The success path forwards msgContent instead of the constructor's customData.
        controller.processLuckyGift(chatRoomMessage, attachment, fromUserId, data.msgContent)
    }
}
