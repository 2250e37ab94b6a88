package com.bribemex.kisslive.room.control

import android.graphics.Bitmap
import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import com.alibaba.fastjson.JSON
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.RoomInviteInfoCache
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.net.bean.resp.RelationInfosSimplify
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.util.GiftType
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.bumptech.glide.Glide

class ChatRoomController(
) {

    private fun playNormalGiftAnim(giftAttachment: GiftAttachment) {
        DebugLog.e("TNRKNHZRKKHH", "_")
        DebugLog.e("TNRKNHZRKKHH", "playNormalGiftAnim (GiftAttachment) --> ")
        var canPlay =
            giftAttachment.giftAnim.isNullOrBlank() || RoomDataCenter.getInstance().config?.animLimit == "1"

        if (RoomDataCenter.getInstance().config != null
            && RoomDataCenter.getInstance().config.animLimitNum > giftAttachment.sendMoney
        ) {
            canPlay = true
        }


        if (giftAttachment.hasShowed ||
            giftAttachment.giftType == GiftType.CHAT_ROOM_LUCKY_GIFT ||
            !canPlay ||
            RoomDataCenter.getInstance().isHkysLoading
        ) return
        try {
            val context = RoomDataCenter.getInstance().controller.mContext?.get()
            if (context != null) {
                val imgUrl = giftAttachment.giftImg
                val giftBitmap: Bitmap? = RoomMemberCache.getInstance().getGiftCache(imgUrl)
                if (giftBitmap != null) {
                    playNormalGiftAnim(giftBitmap, giftAttachment.toUserId)
                    giftAttachment.hasShowed = true
                } else {
                    Glide.with(context)
                        .asBitmap()
                        .load(StringUtil.getImageUrl(imgUrl, ""))
                        .timeout(60000)
                        .into(NormalGiftAnimListener(giftAttachment, this))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun processGurBanGift(
        message: ChatRoomMessage?,
        attachment: ChatGurBanAnimationAttachment,
        fromUserId: String = "",
        fromNickname: String = "",
        IMMsgId: String = ""
    ) {
        RoomMsg().setAttachment(attachment)
        if (!RoomDataCenter.getInstance().isHkysLoading &&
            !UserAccountProvider.instance().isFastMode &&
            RoomDataCenter.getInstance().showAnim &&
            RoomDataCenter.getInstance().noSudGameShowAnim
        ) {
            if (IMManager.isTIM()) {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "古尔邦节",
                    RoomMsg(attachment, fromUserId, "", IMMsgId)
                )
            }
            if (IMManager.isNIM()) {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "古尔邦节",
                    message?.let { RoomMsg(it) } ?: RoomMsg(
                        attachment,
                        fromUserId,
                        fromNickname
                    )
                )
            }
        }
    }

    /**
     * 幸运礼物
     */
    fun processLuckyGift(
        message: ChatRoomMessage?,
        attachment: GiftGroupAttachment,
        fromUserId: String = "",
        fromNickname: String = ""
    ) {
        val msgList = mutableListOf<RoomMsg>()
        // 拆分
        if (!attachment.gifts.isNullOrEmpty()) {
            attachment.gifts.forEach { bean ->
                val msg = if (IMManager.isNIM()) {
                    RoomMsg(message)
                } else {
                    RoomMsg(attachment, fromUserId, "", fromNickname)
                }
                msg.nickName = parseNick(bean.fromNickName)
                val giftAttachment = GiftAttachment()
                giftAttachment.giftType = GiftType.CHAT_ROOM_LUCKY_GIFT
                giftAttachment.count = bean.count
                giftAttachment.toUserId = bean.toUserId
                giftAttachment.toNickName = bean.toNickName
                giftAttachment.giftImg = bean.giftImg
                giftAttachment.originallyGiftImg = bean.originallyGiftImg
                giftAttachment.giftNameMap = bean.giftNameMap
                giftAttachment.randomGiftNameMap = attachment.randomGiftNameMap // 幸运礼物随机点奖
                msg.attachment = giftAttachment
                msg.fromAccount = fromUserId
                //超级会员
                try {
                    val jsonObject = JSON.parseObject(attachment.ext)
                    if (jsonObject.containsKey("svipLevel")) {
                        msg.sVipLevel = jsonObject.getIntValue("svipLevel")
                    }
                    if (jsonObject.containsKey("officialImg")) {
                        msg.officialImg = jsonObject.getString("officialImg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                msgList.add(msg)

                //送给自己的礼物：累计钻石和金币
                if (bean.toUserId == UserAccountProvider.instance().userId) {
                    if ("1" == bean.isDiamond) {
                        RoomDataCenter.getInstance().getDiamond += bean.receivedMoney
                    }
                    RoomDataCenter.getInstance().getGold += bean.sendMoney
                }
            }
        }
        RoomDataQueueCenter.getInstance().putRoomMessageList(msgList)
        if (RoomDataCenter.getInstance().isHkysLoading ||
            UserAccountProvider.instance().isFastMode ||
            !RoomDataCenter.getInstance().showAnim ||
            !RoomDataCenter.getInstance().noSudGameShowAnim
        ) {
            return
        }
        when {
            IMManager.isTIM() -> {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "幸运礼物",
                    RoomMsg(attachment, fromUserId, "", fromNickname)
                )
            }
            IMManager.isNIM() -> {
                RoomDataQueueCenter.getInstance().putGiftAnim(
                    "幸运礼物",
                    RoomMsg(message)
                )
            }
        }
    }


    /**
     * TIM 请求加入房间
     */
    private fun requestJoinTIMGroup(roomId: String) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinTIMGroup(请求加入腾讯群组) --> 请求加入的房间ID = $roomId")
        V2TIMManager.getInstance().joinGroup(roomId, "it's me!", object : V2TIMCallback {
            override fun onSuccess() {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "TIM : joinGroup : onSuccess --> ")
                joinTIMGroupComplete(roomId, true, 0, "")
            }

            override fun onError(code: Int, desc: String) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "TIM : joinGroup : onError --> code = $code , desc = $desc")
                joinTIMGroupComplete(roomId, false, code, desc)
            }
        })
    }

    private fun setEnterRoomExtension(entity: EnterChatRoomData) {
        entity.setNick(UserAccountProvider.instance().nickName)
        val extension = HashMap<String, Any?>()
        extension["vip"] = UserAccountProvider.instance().costLevel
        extension["sVip"] = UserAccountProvider.instance().sVipLevel
        extension["headImg"] = UserAccountProvider.instance().headImg
        extension["age"] = UserAccountProvider.instance().age
        extension["gender"] = UserAccountProvider.instance().sex
        extension["aguid"] = UserAccountProvider.instance().agoraUID
        extension["isOurUser"] = UserAccountProvider.instance().isOurUser
        extension["nobility"] = UserAccountProvider.instance().nobility
        extension["identityIdLevel"] = UserAccountProvider.instance().identityIdLevel
        if (UserAccountProvider.instance().horseDress != null) {
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.dressId)) {
                extension["mountId"] = UserAccountProvider.instance().horseDress?.dressId
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.animationUrl)) {
                extension["mountUrl"] = UserAccountProvider.instance().horseDress?.animationUrl ?: ""
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.animationType)) {
                extension["mountType"] = UserAccountProvider.instance().horseDress?.animationType
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.inRoomColor)) {
                extension["mountInRoomColor"] =
                    UserAccountProvider.instance().horseDress?.inRoomColor
            }
            if (!TextUtils.isEmpty(UserAccountProvider.instance().horseDress?.nickNameColor)) {
                extension["mountNickNameColor"] =
                    UserAccountProvider.instance().horseDress?.nickNameColor
            }
        }

        if (UserAccountProvider.instance().headDress != null) {
            extension["headDressAnimationUrl"] =
                UserAccountProvider.instance().headDress?.headerDressAnimationUrl
            extension["headDressImageUrl"] =
                UserAccountProvider.instance().headDress?.headerDressImageUrl
        }

        extension["admin"] = RoomDataCenter.getInstance().isRoomAdmin
        extension["officialImg"] = UserAccountProvider.instance().user?.officialEntity?.officialImg ?: ""


        val cache = CommonInfoProvider.getRoomInviteInfoCache()
            .remove(RoomDataCenter.getInstance().roomId) as RoomInviteInfoCache?

        if (cache != null) {
            if (!cache.inviteFromNickName.isNullOrBlank()) {
                extension["inviteFromNickName"] = cache.inviteFromNickName
                extension["inviteFromIdentity"] = cache.inviteFromIdentity
            }
        }
        if (CommonInfoProvider.relationInfo != null) {
            val simplify = RelationInfoSimplify()
            if (CommonInfoProvider.relationInfo.cpRelationInfo.isNotEmpty() &&
                CommonInfoProvider.relationInfo.cpRelationInfo.size > 0
            ) {
                CommonInfoProvider.relationInfo.cpRelationInfo.forEach {
                    val s = RelationInfosSimplify(
                        it.userId,
                        it.headImg,
                        it.roomEffect,
                        it.roomEffect2,
                        it.seatEffect
                    )
                    simplify.cpRelationInfo.add(s)
                }
            }
            if (CommonInfoProvider.relationInfo.multiRelationList.isNotEmpty() &&
                CommonInfoProvider.relationInfo.multiRelationList.size > 0
            ) {
                CommonInfoProvider.relationInfo.multiRelationList.forEach {
                    val s = RelationInfosSimplify(
                        it.userId,
                        it.headImg,
                        it.roomEffect,
                        it.roomEffect2,
                        it.seatEffect
                    )
                    simplify.multiRelationList.add(s)
                }
            }
            extension["relationInfo"] = GsonManager.parseBean2Json(simplify)
        }

        if (CommonInfoProvider.mountParam != null) {
            extension["mountParam"] = GsonManager.parseMap2Json(CommonInfoProvider.mountParam)
        }

        extension["invisibilityJoin"] =
            if (UserAccountProvider.instance().isInvisibilityJoin) "1" else ""

        //家族信息 String
        var familyName =
            MMKVUtil.getInstance()
                .decodePrimitive("familyName" + (UserAccountProvider.instance().userId ?: ""), String::class.java)
        familyName = when (familyName) {
            is String -> {
                familyName
            }
            else -> ""
        }
        var familyLevel =
            MMKVUtil.getInstance()
                .decodePrimitive("familyLevel" + (UserAccountProvider.instance().userId ?: ""), String::class.java)
        familyLevel = when (familyLevel) {
            is String -> {
                familyLevel
            }
            else -> ""
        }
        var familyImgUrl =
            MMKVUtil.getInstance()
                .decodePrimitive("familyImgUrl" + (UserAccountProvider.instance().userId ?: ""), String::class.java)
        familyImgUrl = when (familyImgUrl) {
            is String -> {
                familyImgUrl
            }
            else -> ""
        }
        if (familyName.isNotBlank()) extension["fN"] = familyName
        if (familyLevel.isNotBlank()) extension["fL"] = familyLevel
        if (familyImgUrl.isNotBlank()) extension["fI"] = familyImgUrl

        //坐骑
        var mountParam = UserAccountProvider.instance().user?.horseDress?.horseDressImageUrl ?: ""
        if (mountParam.isNotBlank()) extension["mp"] = mountParam

        if (UserAccountProvider.instance().identityId.isNotBlank())
            extension["uId"] = UserAccountProvider.instance().identityId ?: ""

        if (toJson(extension).length > 1024 && extension.containsKey("relationInfo")) {
            extension.remove("relationInfo")
        }
        if (toJson(extension).length > 1024) {
            if (extension.containsKey("fN")) extension.remove("fN")
            if (extension.containsKey("fL")) extension.remove("fL")
            if (extension.containsKey("fI")) extension.remove("fI")
        }

        entity.setExtension(extension)
        entity.setNotifyExtension(extension)
    }


    /**
     * 拆分礼物消息
     */
    private fun splitGiftMessage(msg: RoomMsg) {
        if (msg.attachment == null || msg.attachment !is GiftAttachment) return
        val giftAttachment: GiftAttachment =
            msg.attachment as GiftAttachment
        if (giftAttachment.times > 1) {
            giftAttachment.count = giftAttachment.count / giftAttachment.times
            val msgArr = mutableListOf<RoomMsg>()
            for (i in 0 until giftAttachment.times) {
                msgArr.add(msg)
            }
            RoomDataQueueCenter.getInstance().putRoomMessageList(msgArr)
        } else {
            RoomDataQueueCenter.getInstance().putRoomMessage(msg)
        }
    }

}
