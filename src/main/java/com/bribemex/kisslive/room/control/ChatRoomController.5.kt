package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toastLongNow
import android.text.TextUtils

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventMyRoomRefresh
import com.bribemex.kisslive.eventbus.EventPkMatchSucceed
import com.bribemex.kisslive.eventbus.EventRefreshOutRoomInfo
import com.bribemex.kisslive.eventbus.EventRoomIntoLevelUpdate
import com.bribemex.kisslive.eventbus.EventRoomLevelUpdate
import com.bribemex.kisslive.eventbus.EventRoomWheelMorePlayerWantJoin
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.MyRoomEntity
import com.bribemex.kisslive.model.RoomType
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.BurstGoldReachesTheStandardAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomAnnouncementUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomBackgroundAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomClearMsgListAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomCoverUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteMicAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMemberLeaveAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageBilliardsInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageDominoInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageNewLudoInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageUmoInviteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMicMuteAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomNameUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomPlayingGameEntranceAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomQueueDataUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomRankAttachment
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.nim.chatroom.module.ErrorAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelCancelAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelMorePlayerWantJoinAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelStageAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelWinnerAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.module.LocalMicMuteAttachment
import com.bribemex.kisslive.nim.chatroom.module.MagicGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.MatchGameAttachment
import com.bribemex.kisslive.nim.chatroom.module.NewGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.NewMagicGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.R2RPkStartCountDownAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesAddAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesReceiveAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesRemoveAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomAdminChangeAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomBadgeLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomBarrageLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomClosedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomImageMixedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomIntoLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomLudoFinishAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomMessageBgLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomNewUpSeatRequestAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomParkingLotUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomPkR2RWillStart
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketResultAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSVipChanged
import com.bribemex.kisslive.nim.chatroom.module.RoomSeatNumUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSendPermissionsChangeAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSudGameClosedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomSudGameRoomIdAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeLevelUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomTypeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserBanAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserKickAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserMuteMessageAttachment
import com.bribemex.kisslive.nim.chatroom.module.UserExtAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfigChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeAddDelVideoAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeOnOffAttachment
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeVideoPlayStatusChangedAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.data.getRoomInfoCache
import com.bribemex.kisslive.room.data.setRoomInfoCache
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.ui.room.gamematch.GameMatchManager
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastDebug
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 * Dispatches each incoming chat-room attachment by its type to room state, message queues,
 * listeners and events.
 */
class ChatRoomController {
    /**
     * Must be assigned before a queue update attachment arrives, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mChatRoomHandleListener: ChatRoomHandleListener
    /**
     * 处理聊天室消息
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun handlerRoomMessage(attachment: CustomAttachment?, message: ChatRoomMessage?, fromUserId: String, customData: String, toId: String?) {
        // `when` takes the first branch whose type matches, so a subtype must stay above any
        // branch for a type it extends. NewGiftAttachment is cast to GiftAttachment below, so it
        // must come before the GiftAttachment branch. The streamer subtypes cast to
        // RoomStreamerAttachment must likewise come before the RoomStreamerAttachment branch.
        when (attachment) {
            /**
             * 新礼物--多人送礼--遍历<br></br>
             * [NewGiftAttachment]
             */
            is NewGiftAttachment -> {
                val mGift = attachment as GiftAttachment
                /**多人送礼协议*/
                val jsonObject = mGift.packData()
                // Null recipient entries are skipped. An empty recipient list handles nothing at
                // all.
                for (info in mGift.toUserInfos.filterNotNull()) {
                    val mGiftNew = GiftAttachment()
                    mGiftNew.parseData(jsonObject)
                    mGiftNew.toUserId = info.userId
                    mGiftNew.toNickName = info.nickName
                    mGiftNew.toUserHeadImg = info.headImg
                    mGiftNew.giftContinueId = info.giftContinueId
                    mGiftNew.sendGiftSmallBannerImageUrl = info.sendGiftSmallBannerImageUrl
                    /**前面只是只做数据显示，最后一个……针对动效做处理*/
                    if (info != mGift.toUserInfos.last() && !TextUtils.isEmpty(mGift.giftAnim)) {
                        mGiftNew.hideAnimation = true//多人送时，前面只是只做数据显示*/
                    }
                    handleGiftMsg(mGiftNew, message, fromUserId, customData, toId)
                }
            }

            /**
             * 新魔法礼物--多人送礼--遍历<br></br>
             * [NewMagicGiftAttachment]
             */
            is NewMagicGiftAttachment -> {

                val mGift = attachment as GiftAttachment
                /**多人送礼协议*/
                val jsonObject = mGift.packData()
                // Magic gifts are split per recipient too, but no copy hides its animation. Every
                // recipient's copy is handed to handleMagicGiftMsg.
                for (info in mGift.toUserInfos.filterNotNull()) {
                    val mGiftNew = MagicGiftAttachment()
                    mGiftNew.parseData(jsonObject)
                    mGiftNew.toUserId = info.userId
                    mGiftNew.toNickName = info.nickName
                    mGiftNew.toUserHeadImg = info.headImg
                    mGiftNew.giftContinueId = info.giftContinueId
                    mGiftNew.sendGiftSmallBannerImageUrl = info.sendGiftSmallBannerImageUrl
                    handleMagicGiftMsg(mGiftNew, message, customData)
                }

            }

            /**
             * 高级礼物<br></br>
             * [MagicGiftAttachment]
             */
            is MagicGiftAttachment -> {
                // A single magic gift goes straight to its handler without any per-recipient
                // split.
                handleMagicGiftMsg(attachment, message, customData)
            }

            /**
             * 普通礼物<br></br>
             * [GiftAttachment]
             */
            is GiftAttachment -> {
                handleGiftMsg(attachment, message, fromUserId, customData, toId)
            }

            /**
             * 礼物组消息<br></br>
             * [GiftGroupAttachment]
             */
            is GiftGroupAttachment -> {
                handleGiftGroupMsg(attachment, message, fromUserId, customData)
            }

            /**
             * 表情消息<br></br>
             */
            is EmojiAttachment -> {
                // Any exception while building or queuing the emoji is printed and swallowed, so
                // that message is dropped without affecting later ones.
                try {
                    //表情加入消息队列
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        if (message != null) RoomMsg(message).apply {
                            //设置官方标识
                            officialImg = StringUtil.getStringFromObject(message.remoteExtension["officialImg"])
                            //Vip等级
                            sVipLevel = StringUtil.getIntFromObject(message.remoteExtension["svipLevel"])
                            familyImgUrl = StringUtil.getStringFromObject(message.remoteExtension["familyImgUrl"])
                            familyName = StringUtil.getStringFromObject(message.remoteExtension["familyName"])
                            familyLevel = StringUtil.getStringFromObject(message.remoteExtension["familyLevel"])
                        } else RoomMsg(attachment, fromUserId, "", customData)
                    )
                    //如果位置表情链接不为空，显示动态麦位表情
                    if (attachment.seatGifUrl.isNullOrBlank().not()) {
                        RoomDataQueueCenter.getInstance().putSeatEmoji(
                            if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "")
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * 聊天室排行消息<br></br>
             * [ChatRoomRankAttachment]
             */
            is ChatRoomRankAttachment -> {
                // Entries are built from the IM message when there is one, and otherwise from the
                // attachment, sender and custom data.
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                )
            }

            /**
             * 更新房间名称<br></br>
             * [ChatRoomNameUpdateAttachment]
             */
            is ChatRoomNameUpdateAttachment -> {
                // In-memory room info is updated first because the listeners below read the name
                // back from it.
                RoomDataCenter.getInstance().roomInfo?.let {
                    it.roomName = attachment.roomName
                }

                //更新缓存
                setRoomInfoCache(getRoomInfoCache()?.apply {
                    chatRoomInfo?.roomName = attachment.roomName
                }.toJson())

                RoomDataObserver.getInstance().roomTopInfoListener.forEach {
                    it.updateRoomName(RoomDataCenter.getInstance().roomInfo?.roomName)
                }

                // Only the creator posts EventMyRoomRefresh, with a snapshot of cover, name and
                // announcement taken after the update.
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    val bean = MyRoomEntity()
                    bean.roomCorver = RoomDataCenter.getInstance().roomInfo?.roomCover
                    bean.roomName = RoomDataCenter.getInstance().roomInfo?.roomName
                    bean.roomAnnouncement = RoomDataCenter.getInstance().roomInfo?.roomAnnouncement
                    EventBus.getDefault().post(EventMyRoomRefresh(bean))
                }
            }

            /**
             * 背景变化通知<br></br>
             * [ChatRoomBackgroundAttachment]
             */
            is ChatRoomBackgroundAttachment -> {
                DebugLog.e("PGUZCYKGUQZY", "_")
                DebugLog.e("PGUZCYKGUQZY", "_")
                DebugLog.e("PGUZCYKGUQZY", "收到IM自定义消息(78) ： 聊天室背景更换 -->")
                if (DebugLog.logIsOpen) {
                    DebugLog.e("PGUZCYKGUQZY", "背景图片地址 = ${attachment.imgUrl}")
                    DebugLog.e("PGUZCYKGUQZY", "背景动图地址 = ${attachment.gifImgUrl}")
                }
                //更新房间数据
                RoomDataCenter.getInstance().roomInfo?.let {
                    // A null image URL is stored as an empty string rather than null.
                    it.chatRoomBgImg = attachment.imgUrl ?: ""
                }

                //更新房间临时数据
                RoomDataCenter.getInstance().apply {
                    roomBackgroundUrl = attachment.imgUrl ?: ""
                    roomBackgroundAnimUrl = attachment.gifImgUrl ?: ""
                }
                RoomDataObserver.getInstance().roomBackgroundListener.forEach {
                    // A background change is skipped while sudGameData is set, unless the game
                    // view reports itself hidden. Because of `!= false`, a missing theme content
                    // listener counts as shown, so the change is suppressed then too.
                    if (RoomDataCenter.getInstance().sudGameData != null
                        && RoomDataObserver.getInstance().roomThemeContentListener?.gameIsShow() != false
                    ) {
                        //游戏进行中，只有游戏界面隐藏时才通知背景变化
                        return@forEach
                    }
                    it.onRoomBackgroundChange(0)
                }

                // The out-of-room event is posted on every background change, with empty strings
                // for missing ids and URLs.
                EventBus.getDefault().post(EventRefreshOutRoomInfo().apply {
                    roomId = RoomDataCenter.getInstance().roomId ?: ""
                    topicId = RoomDataCenter.getInstance().roomThemeId ?: ""
                    chatRoomBgImg = attachment.imgUrl ?: ""
                    chatRoomGifBgImg = attachment.gifImgUrl ?: ""
                })
            }

            /**
             * 邀请上麦<br></br>
             * [ChatRoomInviteMicAttachment]
             */
            is ChatRoomInviteMicAttachment -> {
                // Mic invitations are shown by the room controller, whatever the receiver's role.
                RoomDataCenter.getInstance().getController().showInviteMic(attachment)
            }

            /**
             * 聊天室红包雨--飘屏<br></br>
             * [ChatRedEnvelopeRainStreamerAttachment]
             */
            is ChatRedEnvelopeRainStreamerAttachment -> {
                // Streamers are queued only with fast mode off and both showAnim and
                // noSudGameShowAnim true. Otherwise they are dropped, not deferred.
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataQueueCenter.getInstance()
                            .putRoomStreamer("收到[272 - 红包雨】飘屏消息", attachment as RoomStreamerAttachment)
                    }
                }
            }
            /**
             * SVIP升级--飘屏<br></br>
             * [ChatSVipLevelChangeStreamerAttachment]
             */
            is ChatSVipLevelChangeStreamerAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataQueueCenter.getInstance().putRoomStreamer(
                            "收到【286 - SVIP升级】飘屏消息",
                            attachment as RoomStreamerAttachment
                        )
                    }
                }
            }
            /**
             * 礼物动画消息<br></br>
             * [ChatGurBanAnimationAttachment]
             */
            is ChatGurBanAnimationAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        processGurBanGift(message, attachment, fromUserId, customData = customData)
                    }
                }
            }
            /**
             * 常规飘屏消息
             * [RoomStreamerAttachment]
             */
            is RoomStreamerAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataQueueCenter.getInstance()
                            .putRoomStreamer("收到【41 - 常规】飘屏消息", attachment)
                    }
                }
            }
            is GameWheelStageAttachment -> {
                //游戏轮盘阶段消息加入队列
                RoomDataQueueCenter.getInstance().putGameWheelStage(attachment)
            }

            is GameWheelCancelAttachment -> {
                //游戏轮盘取消
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    // Only the creator gets the stop toast, but every client with a wheel listener
                    // is told to stop.
                    toast(R.string.room_wheel_stop_success)
                }
                RoomDataObserver.getInstance().roomGameWheelListener?.showStop(attachment)
            }

            is GameWheelMorePlayerWantJoinAttachment -> {
                // Non-creators ignore join requests completely.
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    //收到有用户申请跟房主一起转轮盘
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                    )
                    EventBus.getDefault().post(EventRoomWheelMorePlayerWantJoin())
                }
            }

            is GameWheelWinnerAttachment -> {
                //收到游戏轮盘中奖
                val isPlaying = RoomDataObserver.getInstance().roomGameWheelListener?.rootVisibility()
                // The result is null when no wheel listener is registered, and then the winner
                // line is not queued either. It is queued only when the wheel reports itself
                // explicitly not visible.
                if (isPlaying == false) {
                    //轮盘没有在显示，才显示中奖
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                    )
                }
            }

            /**
             * 禁麦、开麦
             * [ChatRoomMicMuteAttachment]
             */
            is ChatRoomMicMuteAttachment -> {
                DebugLog.e("UZTOQBIYQJDLN", "_")
                DebugLog.e("UZTOQBIYQJDLN", "_")
                if (DebugLog.logIsOpen) {
                    DebugLog.e("UZTOQBIYQJDLN", "收到IM自定义消息（112） --> 【房主、管理员】对房间内某个用户进行禁麦、开麦")
                    DebugLog.e(
                        "UZTOQBIYQJDLN",
                        "被操作用户UID = ${attachment.userId}，是否是登录用户 = ${attachment.userId == UserAccountProvider.instance().getUserId()}"
                    )
                    DebugLog.e("UZTOQBIYQJDLN", "操作类型 = ${if (attachment.optValue == "1") "禁麦" else "开麦"}")
                }

                // The member may be absent from the cache. Then the cache update is skipped and
                // listeners fall back to optValue.
                val member =
                    RoomMemberCache.getInstance().getMember(RoomDataCenter.getInstance().roomId, attachment.userId)

                // 更新缓存
                member?.apply {
                    // optValue "1" means mute. Any other value, including null, is treated as
                    // unmute.
                    isMicMuted = attachment.optValue == "1"
                }
                // 更新自己界面状态
                if (attachment.userId == UserAccountProvider.instance().getUserId()) {
                    if (attachment.optValue == "1") {//禁麦
                        // remoteMute is set before muteLocalAudio runs, so the controller sees the
                        // new remote state during the call.
                        RoomDataCenter.getInstance().remoteMute = true
                        RoomDataCenter.getInstance().getController()
                            .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 禁麦", mute = true, true, false)

                        (RoomDataCenter.getInstance().getController().mContext?.get()?.getString(R.string.mic_banned)).toastLongNow()
                    } else {//开麦
                        RoomDataCenter.getInstance().remoteMute = false
                        // A remote unmute only restores audio when no other mute reason is active.
                        // If the user's seat is muted, or the user muted themselves, audio stays
                        // muted with different flags.
                        if (RoomDataCenter.getInstance().isLoginUserOnSeatMute) {//真人禁麦 --》 开麦
                            RoomDataCenter.getInstance().getController()
                                .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 开麦", mute = true, false, false)
                        } else {
                            if (RoomDataCenter.getInstance().muteSelf)//用户自己禁麦 --》 开麦
                                RoomDataCenter.getInstance().getController()
                                    .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 开麦", mute = true, true, true)
                            else
                                RoomDataCenter.getInstance().getController()
                                    .muteLocalAudio("收到IM自定义消息(112), 登录用户被房管 开麦", mute = false, false, false)
                        }

                        (RoomDataCenter.getInstance().getController().mContext?.get()?.getString(R.string.mic_allow)).toastLongNow()

                    }
                } else {
                    //其他用户麦位静音状态

                    RoomDataObserver.getInstance().seatDataListener.forEach {
                        it.onMyMicMuteChanged(
                            attachment.userId,
                            member?.isMicMuted ?: (attachment.optValue == "1")
                        )
                    }
                }
            }

            /**
             * 红包--红包发送
             * [RedEnvelopesAddAttachment]
             */
            is RedEnvelopesAddAttachment -> {
                // `return` leaves handlerRoomMessage entirely, so nothing after this `when` would
                // run for red envelopes while the feature flag is not "1".
                if (RoomDataCenter.getInstance().redEnvelopesIsOpen != "1") {
                    return
                }
                if (attachment.entity != null) {
                    val pwd = attachment.entity?.pwd
                    // The password is replaced in place by its Base64-decoded form, so the stored
                    // list and the listeners only ever see the decoded value.
                    attachment.entity?.pwd = StringUtil.getContentFromBase64(pwd)
                    RoomDataCenter.getInstance().redEnvelopesList.add(attachment.entity!!)
                    // The list is re-sorted after every add, and listeners are notified after
                    // sorting, so they observe the sorted order.
                    RoomDataCenter.getInstance().sortRedEnvelopes()
                    RoomDataObserver.getInstance().roomRedEnvelopesListenerArray.forEach {
                        it.onRedEnvelopesAdd(attachment.entity!!.redEnvelopesId, attachment.entity!!)
                    }
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        (if (message != null) RoomMsg(message) else RoomMsg(
                            attachment,
                            fromUserId,
                            "",
                            customData
                        ))
                    )
                }
            }

            is RedEnvelopesRemoveAttachment -> {
                // Any exception during removal is printed and swallowed, leaving the list as it
                // was at the point of failure.
                try {
                    if (attachment.id.isNullOrBlank().not()) {
                        val redId = attachment.id ?: return
                        // The removal works on a copy and only the first entry with the matching
                        // id is dropped. The shared list's contents are then replaced. Listeners
                        // are told of the removal even when no entry matched.
                        val redEnvelopesList = ArrayList(RoomDataCenter.getInstance().redEnvelopesList)
                        //只移除第一个匹配的红包
                        val iterator = redEnvelopesList.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().redEnvelopesId == redId) {
                                iterator.remove()
                                break
                            }
                        }
                        RoomDataCenter.getInstance().redEnvelopesList.clear()
                        RoomDataCenter.getInstance().redEnvelopesList.addAll(redEnvelopesList)
                        RoomDataObserver.getInstance().roomRedEnvelopesListenerArray.forEach {
                            it.onRedEnvelopesRemove(redId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * 红包--红包领取
             * [RedEnvelopesReceiveAttachment]
             */
            is RedEnvelopesReceiveAttachment -> {
                if (RoomDataCenter.getInstance().redEnvelopesIsOpen != "1") {
                    return
                }
                if (attachment.entity != null) {
                    RoomDataQueueCenter.getInstance().putRoomMessage(
                        (if (message != null) RoomMsg(message) else RoomMsg(
                            attachment,
                            fromUserId,
                            "",
                            customData
                        ))
                    )
                }
            }

            /**
             * 聊天室公告更新
             * [ChatRoomAnnouncementUpdateAttachment]
             */
            is ChatRoomAnnouncementUpdateAttachment -> {
                RoomDataCenter.getInstance().roomInfo?.let {
                    // The announcement arrives Base64-encoded and is stored decoded.
                    it.roomAnnouncement = StringUtil.getContentFromBase64(attachment.roomAnnouncement)
                }
                // Runs only when a decoded announcement exists. Inside, `this` is the announcement
                // text, queued as a chat line flagged as an announcement.
                RoomDataCenter.getInstance().roomInfo?.roomAnnouncement?.run {
                    if (RoomDataCenter.getInstance().isRoomCreator) {
                        val bean = MyRoomEntity()
                        bean.roomCorver = RoomDataCenter.getInstance().roomInfo?.roomCover
                        bean.roomName = RoomDataCenter.getInstance().roomInfo?.roomName
                        bean.roomAnnouncement = RoomDataCenter.getInstance().roomInfo?.roomAnnouncement
                        EventBus.getDefault().post(EventMyRoomRefresh(bean))
                    }
                    val msg = RoomMsg(null, this)
                    msg.roomAnnouncement = true
                    RoomDataQueueCenter.getInstance().putRoomMessage(msg)
                }
            }

            is ChatRoomCoverUpdateAttachment -> {
                //更新房间封面
                RoomDataCenter.getInstance().roomInfo?.roomCover = attachment.roomCover

                //更新缓存
                setRoomInfoCache(getRoomInfoCache()?.apply {
                    chatRoomInfo?.roomCover = attachment.roomCover
                }.toJson())

                //如果有后台房间，更新图标
                if (CommonInfoProvider.hasRoomInBackTask) {
                    FloatingView.getInstance().setData(attachment.roomCover)
                }

                RoomDataObserver.getInstance().roomTopInfoListener.forEach {
                    it.updateRoomCover()
                }
                if (RoomDataCenter.getInstance().isRoomCreator) {
                    val bean = MyRoomEntity()
                    bean.roomCorver = RoomDataCenter.getInstance().roomInfo?.roomCover
                    bean.roomName = RoomDataCenter.getInstance().roomInfo?.roomName
                    bean.roomAnnouncement = RoomDataCenter.getInstance().roomInfo?.roomAnnouncement
                    EventBus.getDefault().post(EventMyRoomRefresh(bean))
                }
            }

            /**
             * 房间设置--房间等级更新
             * [RoomLevelUpdateAttachment]
             */
            is RoomLevelUpdateAttachment -> {
                // Level updates always change the in-memory value. The cached room info is changed
                // only while a room is in the background task, by modifying the object returned by
                // getRoomInfoCache(), without a setRoomInfoCache call.
                RoomDataCenter.getInstance().apply {
                    roomLevel = attachment.roomLevel
                }
                EventBus.getDefault().post(EventRoomLevelUpdate())
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.roomLevel = attachment.roomLevel
                }
            }

            /**
             * 房间勋章等级更新
             * [RoomBadgeLevelUpdateAttachment]
             */
            is RoomBadgeLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().badgeLevel = attachment.badgeLevel

                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.badgeLevel = attachment.badgeLevel
                }
            }

            /**
             * 房间消息气泡等级更新
             * [RoomMessageBgLevelUpdateAttachment]
             */
            is RoomMessageBgLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    messageBgLevel = attachment.messageBgLevel
                }
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.messageBgLevel = attachment.messageBgLevel
                }
            }

            /**
             * 更新进场消息等级
             * [RoomIntoLevelUpdateAttachment]
             */
            is RoomIntoLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    intoRoomMsgLevel = attachment.intoRoomMsgLevel
                }
                EventBus.getDefault().post(EventRoomIntoLevelUpdate())
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.intoRoomMsgLevel = attachment.intoRoomMsgLevel
                }
            }

            /**
             * 房间主题等级更新
             * [RoomThemeLevelUpdateAttachment]
             */
            is RoomThemeLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    themeLevel = attachment.themeLevel
                }
                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.themeLevel = attachment.themeLevel
                }
                //通知房间主题更新
                RoomDataObserver.getInstance().roomThemeUpdateListenerArray.forEach {
                    it.onThemeUpdate()
                }
            }

            /**
             * 房间弹幕等级更新
             * [RoomBarrageLevelUpdateAttachment]
             */
            is RoomBarrageLevelUpdateAttachment -> {
                RoomDataCenter.getInstance().apply {
                    barrageLevel = attachment.barrageLevel
                }

                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.barrageLevel = attachment.barrageLevel
                }
            }

            /**
             * 停车场信息更新
             * [RoomParkingLotUpdateAttachment]
             */
            is RoomParkingLotUpdateAttachment -> {
                attachment.entity?.let {
                    RoomDataObserver.getInstance().roomActivityViewListener?.addParkingLot(it)
                }

                if (CommonInfoProvider.hasRoomInBackTask) {
                    //更新后台房间缓存
                    getRoomInfoCache()?.carParkBanner = attachment.entity
                }
            }

            /**
             * 房间座位数量变化
             * [RoomSeatNumUpdateAttachment]
             */
            is RoomSeatNumUpdateAttachment -> {
                if (attachment.seatNum != null) {
                    var value = attachment.seatNum!!.toInt()
                    RoomDataCenter.getInstance().seatNum = value
                    log("RoomSeatNumUpdateAttachment $message")

                    if (CommonInfoProvider.hasRoomInBackTask) {
                        //更新后台房间缓存
                        getRoomInfoCache()?.chatRoomInfo.seatNum = value
                    }
                }
            }

            is RoomUserMuteMessageAttachment,
            is RoomUserKickAttachment,
            is RoomUserBanAttachment -> {
                //禁言、踢出、封禁消息加入公屏
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    (if (message != null) RoomMsg(message) else RoomMsg(
                        attachment,
                        fromUserId,
                        "",
                        customData
                    ))
                )
            }
            /**
             * 聊天室房间类型变化
             * [RoomTypeChangedAttachment]
             */
            is RoomTypeChangedAttachment -> {
                RoomDataCenter.getInstance().run {
                    roomInfo?.roomTypeId = attachment.roomTypeId

                    // Switching to radio clears queued magic gifts and seat geometry, takes the
                    // user off their seat and turns off their mic.
                    if (attachment.roomTypeId == RoomType.RADIO.value) {
                        //清空魔法礼物队列
                        RoomDataQueueCenter.getInstance().clearMagicGiftQueue()
                        seatLocation?.clear()
                        seatWidthAndHeight?.clear()
                        setMeOnSeat(false)
                        getController().changeMineMicState("收到IM自定义消息(240)房间类型更换", false)
                    }
                    // Only normal and radio switches produce a chat line. Other room types change
                    // state silently.
                    if (attachment.roomTypeId == RoomType.NORMAL.value
                        || attachment.roomTypeId == RoomType.RADIO.value) {
                        RoomDataQueueCenter.getInstance().putRoomMessage(
                            (if (message != null) RoomMsg(message) else RoomMsg(
                                attachment,
                                fromUserId,
                                "",
                                customData
                            ))
                        )
                    }
                    // The seat count is written both to the data center and to room info, so both
                    // agree after a type change.
                    if (attachment.seatNum != null) {
                        seatNum = attachment.seatNum!!
                        roomInfo?.seatNum = attachment.seatNum!!
                    }
                }
                // Listeners are notified only after every state change above, so they see the
                // final room type and seat count.
                RoomDataObserver.getInstance().roomTypeChangedListenerArray.forEach {
                    it.onRoomTypeChanged()
                }
            }

            /**
             * 聊天室主题皮肤更换
             * [RoomThemeChangedAttachment]
             */
            is RoomThemeChangedAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    (if (message != null) RoomMsg(message) else RoomMsg(
                        attachment,
                        fromUserId,
                        "",
                        customData
                    ))
                )
            }
            /**
             * 图文混合消息
             * [RoomImageMixedAttachment]
             */
            is RoomImageMixedAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                )
            }

            /**
             * Ludo游戏结束
             * [RoomLudoFinishAttachment]
             */
            is RoomLudoFinishAttachment -> {
                RoomDataCenter.getInstance().getController().showLudoFinish(attachment.rank)
            }

            /**
             * 爆金币满标
             */
            is BurstGoldReachesTheStandardAttachment -> {
                // The burst-gold view requires isHkysLoading false, fast mode off, and both
                // animation flags true.
                if (!RoomDataCenter.getInstance().isHkysLoading) {
                    if (!UserAccountProvider.instance().isFastMode()) {
                        if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                            RoomDataCenter.getInstance()
                                .getController()
                                .showBurstGoldReachesTheStandardView(attachment.nickName ?: "", attachment.goldsGain ?: 0L)
                        }
                    }
                }
            }

            is BurstGiftAnimAttachment -> {
                if (!RoomDataCenter.getInstance().isHkysLoading) {
                    // Unlike the other animations, the burst-gift view is not blocked by fast mode
                    // or showAnim, only by isHkysLoading and noSudGameShowAnim.
                    if (RoomDataCenter.getInstance().noSudGameShowAnim) {
                        RoomDataCenter.getInstance().getController().showBurstGiftAnimView(attachment, false)
                    }

                }
            }

            is MatchGameAttachment -> {
                //非当前房间的匹配消息才加入匹配列表
                if (attachment.roomId != RoomDataCenter.getInstance().roomId) {
                    GameMatchManager.putAll(listOf(attachment.toGameInfo()))
                }
            }

            /**
             * 礼物雨动画
             */
            is RoomGiftRainAnimAttachment -> {
                if (!RoomDataCenter.getInstance().isHkysLoading) {
                    if (!UserAccountProvider.instance().isFastMode()) {
                        if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                            RoomDataCenter.getInstance().getController().showGiftRainAnim(attachment)
                        }
                    }
                }
            }

            is ChatRoomMessageDominoInviteAttachment -> {
                // Invite lines are built from the game key plus table data, with missing ids,
                // avatar lists and reward JSON replaced by empty values.
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "domino",
                        attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            is ChatRoomMessageNewLudoInviteAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "ludo", attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            is ChatRoomMessageBilliardsInviteAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "billiards",
                        attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            is ChatRoomMessageUmoInviteAttachment -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    getRoomMsg(
                        "umo",
                        attachment.tableId ?: "",
                        attachment.headImageList ?: arrayListOf(),
                        attachment.gameTableType,
                        attachment.seatsNum,
                        attachment.rewardGoldsJson ?: ""
                    )
                )
            }

            /**
             * 正在游戏中--恢复游戏--消息
             */
            is ChatRoomPlayingGameEntranceAttachment -> {
                RoomDataObserver.getInstance().roomActivityViewListener?.showPlayingGameListSvg(true)
            }
            /**
             * 红包雨
             */
            is ChatRedEnvelopeRainAttachment -> {
                if (!UserAccountProvider.instance().isFastMode()) {
                    if (RoomDataCenter.getInstance().showAnim && RoomDataCenter.getInstance().noSudGameShowAnim) {
                    }
                }
            }
            /**
             * PK开始倒计时
             */
            is R2RPkStartCountDownAttachment -> {
                DebugLog.e("QXGCUGGXDFJGXTH", "_")
                DebugLog.e(
                    "QXGCUGGXDFJGXTH",
                    "收到277消息(开始PK倒计时) --> userName = ${attachment.userName} , userHead = ${attachment.userHead} , 向外抛出 EventPkMatchSucceed"
                )
                EventBus.getDefault().post(EventPkMatchSucceed(attachment.userName ?: "", attachment.userHead ?: ""))
            }
            /**
             * PK开始
             */
            is RoomPkR2RWillStart -> {
                RoomDataQueueCenter.getInstance().putRoomMessage(
                    if (message != null) RoomMsg(message) else RoomMsg(attachment, fromUserId, "", customData)
                )
            }
            /**
             * 房间SVIP等级变化
             */
            is RoomSVipChanged -> {
                RoomDataCenter.getInstance().roomInfo?.let {
                    // A null SVIP level is stored as 0.
                    it.svipLevel = attachment.newSvipLevel ?: 0
                }
                RoomDataObserver.getInstance().roomTopInfoListener.forEach {
                    it.updateRoomSVipStyle()
                }
            }
            /**
             * 聊天室火箭
             */
            is RoomRocketAttachment -> {
                RoomDataCenter.getInstance().getController().showRocket("收到 288 自定义消息", attachment)
            }
            /**
             * 聊天室火箭抽奖结果
             */
            is RoomRocketResultAttachment -> {
                // Results are shown only while the controller's context reference is still alive.
                if (RoomDataCenter.getInstance().getController().mContext?.get() != null) {
                    /**登录用户是否中奖*/
                    val listener = if (!attachment.winningUserInfoList.isNullOrEmpty() && attachment.winningUserInfoList?.any {
                            UserAccountProvider.instance().getUserId() == it.userId
                        } == true) {
                        true
                    } else {
                        false
                    }
                    //登录用户中奖则显示其中奖信息，否则显示未中奖
                    if (listener) {
                        // Every entry with the user's id is shown, so a user listed twice gets two
                        // result displays.
                        attachment.winningUserInfoList?.forEach {
                            if (UserAccountProvider.instance().getUserId() == it.userId) {
                                RoomDataObserver.getInstance().topAnimListener.forEach { listener ->
                                    listener.showRocketResult(it)
                                }
                            }
                        }
                    } else {
                        // Null tells the listeners to show the no-win result.
                        RoomDataObserver.getInstance().topAnimListener.forEach { listener ->
                            listener.showRocketResult(null)
                        }
                    }
                }
            }
            /**
             * 游戏房间ID-尝试加入房间
             */
            is RoomSudGameRoomIdAttachment -> {
                //userRole 为 "0" 时不加入游戏房间
                if ("0" == RoomDataCenter.getInstance().sudGameData?.userRole) {
                    return
                }
                if (attachment.gameHallTableNetEaseRoomId.isNullOrBlank().not()) {
                    RoomDataCenter.getInstance().getController().joinSudGameRoom(
                            "收到IM自定义消息 ： 290",
                            attachment.gameHallTableNetEaseRoomId ?: ""
                    )
                }
            }
            /**
             * 游戏结束-显示金币返还弹窗并释放游戏
             */
            is RoomSudGameClosedAttachment -> {
                // The gold-return dialog and release happen only when a game is present.
                // Animations are re-enabled in every case, so gated effects resume even if no game
                // was active.
                if (RoomDataCenter.getInstance().sudGameData != null) {
                    RoomDataCenter.getInstance().getController().showGoldIsBackDialog()
                    RoomDataCenter.getInstance().getController().releaseSudGame("RoomSudGameClosedAttachment")
                }
                // Set after the release so animations stay off until the game is fully gone.
                RoomDataCenter.getInstance().noSudGameShowAnim = true
            }
            /**
             * 房间关闭
             */
            is RoomClosedAttachment -> {
                RoomDataCenter.getInstance().getController().exitRoom()
            }
            /**
             * 房间管理员变更
             */
            is RoomAdminChangeAttachment -> {
                // A missing user id becomes an empty string and a missing status becomes false.
                handlerRoomAdmin(attachment.userId ?: "", attachment.operationStatus ?: false)
            }
            /**
             * 发言权限变更
             */
            is RoomSendPermissionsChangeAttachment -> {
                handlerRoomSendPermissions(attachment.userId ?: "", attachment.operationStatus ?: false)
            }
            /**
             * 用户扩展信息变更
             */
            is UserExtAttachment -> {
                onRoomMemberIn(RoomDataCenter.getInstance().roomId, attachment)
            }
            /**
             * 房间麦位申请新功能
             */
            is RoomNewUpSeatRequestAttachment -> {
                if (RoomDataCenter.getInstance().isRoomAdmin) {
                    // A blank sender id is replaced by "1" before it is added to the apply list,
                    // and only admins record applications.
                    addApplyMicList(if (fromUserId.isNotBlank()) fromUserId else "1");
                }
            }
            /**
             * 腾讯通麦位队列更新
             */
            is ChatRoomQueueDataUpdateAttachment -> {
                // The queue list is passed on unchanged with false as the last argument.
                mChatRoomHandleListener.onRoomQueueSuccess("腾讯302消息", attachment.queueDataList, false)
            }
            /**
             * 用户离开聊天室
             */
            is ChatRoomMemberLeaveAttachment -> {
                // Each listed user is removed separately. An empty list removes no one.
                attachment.userIds.forEach {
                    onRoomMemberExit("IM自定义消息(308) ：用户离开聊天室", it)
                }
            }
            /**
             * 清空消息列表
             */
            is ChatRoomClearMsgListAttachment -> {
                DebugLog.e("MBNKYGWBZZFG", "_")
                DebugLog.e("MBNKYGWBZZFG", "收到IM自定义消息(310) ： 清空聊天室消息列表")
                // The message list is cleared only while the user is inside a chat room.
                if (CommonInfoProvider.isInChatRoom) {
                    RoomDataQueueCenter.getInstance().clearMessageList()
                }
            }
            /**
             * 视频房间增删视频
             */
            is VCRVideoModeAddDelVideoAttachment -> {
                VCRVideoModeManage.receiveAddDelVideoMessage(attachment)
            }
            is VCRVideoModeVideoPlayStatusChangedAttachment -> {
                VCRVideoModeManage.receiveVideoPlayStatusChangedMessage(attachment)
            }
            is VCRVideoModeOnOffAttachment -> {
                VCRVideoModeManage.receiveOnOffVideoModeMessage(attachment)
            }
            is VCRTurnOffSoundAnimConfigChangedAttachment -> {
                VCRTurnOffSoundAnimManage.receiveVCRTurnOffSoundAnimConfigChangedMessage(attachment)
            }
            is LocalMicMuteAttachment -> {
            }
            else -> {
                // Under TIM an unrecognised attachment only raises a debug toast and nothing is
                // queued.
                if (IMManager.isTIM()) {
                    toastDebug("TIM Unrecognized")
                }
                if (IMManager.isNIM()) {
                    //普通文本消息或图片消息直接加入公屏
                    if ((attachment == null && (MsgTypeEnum.text == message?.msgType))
                        || MsgTypeEnum.image == message?.msgType) {
                        RoomDataQueueCenter.getInstance().putRoomMessage(RoomMsg(message))
                    } else {
                        //未能识别的消息，以错误消息显示
                        val data = ChatRoomMessageBuilder.createChatRoomCustomMessage(
                            message?.fromAccount,
                            ErrorAttachment()
                        )
                        // Anything else is replaced by an ErrorAttachment message from the same
                        // sender, so it still shows as a chat line.
                        RoomDataQueueCenter.getInstance().putRoomMessage(RoomMsg(data))
                    }
                }
            }
        }
    }
}
