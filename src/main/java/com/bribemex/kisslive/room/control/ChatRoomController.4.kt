package com.bribemex.kisslive.room.control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.AutoShowRedEnvelopeRain
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ThreadManager
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.tencent.imsdk.v2.V2TIMManager
import java.util.ArrayList

class ChatRoomController {

    var mRoomId: String? = null

    private var isWaitingJoinChatRoom = false
    private var tempAddress: List<String>? = null
    private var tempRetry: Boolean = false

    fun autoBannerEntity() {
        DebugLog.e("", "_")
        DebugLog.e("", "ChatRoomController : autoBannerEntity (自动打开对应的游戏)")
        val controller = RoomDataCenter.getInstance().controller
        val weakRef = controller.mContext
        weakRef?.let {
            val activity = it.get()
            if (activity != null && !AppUtil.checkActivityDestroy(activity)) {
                val bannerEntity = RoomDataCenter.getInstance().roomNavBannerEntity
                bannerEntity?.apply {
                    val bannerType = type
                    if (!bannerType.isNullOrBlank()) {
                        val info = "$type$identity$ratio , 是否全屏展示 = ${fullScreenStatus}"
                        DebugLog.e("", info)
                        when (bannerType) {
                            "system" -> {
                                if (identity == "redEnvelopes") {
                                    RoomDataCenter.getInstance().controller.showSendRedPacketDialog()
                                }
                                if (identity == "wheel") {
                                    CommonInfoProvider.wheelCommonInfo?.let { wheelCommonInfo ->
                                        RoomDataObserver.getInstance().roomContainerListener?.let { containerListener ->
                                            containerListener.ensureGameWheel()
                                            RoomDataObserver.getInstance().roomGameWheelListener?.showSetting(wheelCommonInfo)
                                        }
                                    }
                                }
                                if (identity == "ludo") {
                                    RoomDataCenter.getInstance().ludo?.let { ludo ->
                                        if (ludo.ludoState == "1" || ludo.ludoState == "2") {
                                            RoomDataCenter.getInstance().controller.showLudo()
                                        } else {
                                            RoomDataCenter.getInstance().controller.showLudoCreate()
                                        }
                                    }
                                }
                            }

                            "web" -> {
                                RoomDataCenter.getInstance().controller.showWebDialog(
                                    bannerUrl ?: "",
                                    ratio ?: ""
                                )
                                when (identity) {
                                    "guessDot" -> {
                                    }
                                    "guessDotThree" -> {
                                    }
                                    "guessDotMany" -> {
                                    }
                                    "taoquan" -> {
                                    }
                                    "lottery" -> {
                                    }
                                }
                            }

                            "hkys", "hotGame" -> {
                                RoomDataCenter.getInstance().controller.getHkysGameUrl(
                                    identity ?: "",
                                    type ?: "",
                                    ratio ?: "",
                                    fullScreenStatus == 1
                                )
                            }

                            "" -> {
                                RoomDataCenter.getInstance().controller.showBaiShunWebDialog(identity?.toLongOrNull() ?: 0, ratio ?: "")
                            }

                            "newWeb" -> {
                                Navigator.navToHtml(
                                    activity,
                                    bannerUrl ?: "",
                                    null
                                )
                            }

                            "newFullWeb" -> {
                                Navigator.navToHtmlFullScreen(
                                    activity,
                                    bannerUrl ?: "",
                                    null
                                )
                            }

                            "" -> {
                                RoomDataCenter.getInstance().controller.showYomiGameDialog(
                                    identity,
                                    fullScreenStatus == 1,
                                    ratio
                                )
                            }

                            else -> {}
                        }
                    } else {
                        if (showGuide) {
                            RoomDataCenter.getInstance().lotteryGuide = AppUtil.isChuanYin()
                            RoomDataCenter.getInstance().lotteryShowPay = "1" == showFirstRecharge
                        }
                    }
                }
                return
            }
        }
    }

    fun enterRoom(isBackMain: Boolean, retry: Boolean) {
        if (isBackMain) {
            enterChatRoomEx(RoomDataCenter.getInstance().roomAddress ?: mutableListOf(), retry)
        } else {
            getOnlineUserList("从悬浮窗回到房间")
            getChatRoomQueue("ChatRoomController:enterRoom:从悬浮窗返回房间")
            RoomDataCenter.getInstance().controller.addAgoraEventHandler()
            autoBannerEntity()
        }
        getAudioPermissions()
    }

    fun enterChatRoomEx(address: List<String>, tempRetry: Boolean) {
        DebugLog.e("", "_")
        DebugLog.e("", "$address , retry = $tempRetry")
        isWaitingJoinChatRoom = false
        tempAddress = null
        this.tempRetry = false
        registerChatRoomMsgObserve(true)
        if (IMManager.isTIM()) {
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
                requestJoinTIMGroup(mRoomId ?: "")
            } else {
                // Not logged in to TIM yet: remember the request and join later
                isWaitingJoinChatRoom = true
                tempAddress = address
                this.tempRetry = tempRetry
            }
        } else {
            DebugLog.e("", "${mRoomId}")
            val param = EnterChatRoomData(mRoomId)
            setEnterRoomExtension(param)
            if (address.isNotEmpty()) {
                DebugLog.e("", "开启了 [独立模式]")
                param.setIndependentMode(
                    { roomId, accountId ->
                        val list = mutableListOf<String?>()
                        address.forEach { ip ->
                            list.add(ChatRoomHttpClient.getChatRoomHttpAddress(ip, roomId, accountId))
                        }
                        list
                    },
                    CommonInfoProvider.cacheNIMId,
                    CommonInfoProvider.cacheNIMPwd
                )
                param.avatar = UserAccountProvider.instance().headImg ?: ""
                param.nick = UserAccountProvider.instance().nickName ?: ""
            } else {
                DebugLog.e("", "没有开启 [独立模式]")
            }
            NIMClient.getService(ChatRoomService::class.java).enterChatRoom(param)
                .setCallback(object : RequestCallback<EnterChatRoomResultData> {
                    override fun onSuccess(result: EnterChatRoomResultData) {
                        DebugLog.e("", "加入 云信聊天室 onSuccess --> mRoomId = ${mRoomId}")
                        joinIMChatRoomSuccess("", result)
                    }

                    override fun onFailed(code: Int) {
                        DebugLog.e("", "加入 云信聊天室 onFailed --> mRoomId = ${mRoomId} , errorCode = $code")
                        joinIMChatRoomFailed(code, "")
                    }

                    override fun onException(exception: Throwable) {
                        DebugLog.e("", "加入 云信聊天室 onException --> mRoomId = ${mRoomId}${exception.message}")
                        joinIMChatRoomFailed(0, exception.message ?: "")
                    }
                })
        }
    }

    fun exitChatRoom() {
        IMManager.exitChatRoom(mRoomId ?: "")
        MMKVUtil.getInstance().encodePrimitive("last_join_room_id", "")
        registerChatRoomMsgObserve(false)
    }

    fun getChatRoomPkQueue(from: String) {
        DebugLog.e("", "_")
        DebugLog.e("", "开始请求 [PK队列] 数据 --> from = $from${UserAccountProvider.instance().userId}")
        IMManager.fetchQueue("", mRoomId ?: "",
            ChatRoomPkQueueCallback(from)
        )
    }

    fun getChatRoomQueue(from: String) {
        DebugLog.e("", "_")
        DebugLog.e("", "$from${UserAccountProvider.instance().userId}")
        IMManager.fetchQueue("", mRoomId ?: "",
            ChatRoomQueueCallback(from, this)
        )
    }

    fun getRedEnvelopeRainResult(activityType: String, activityId: String) {
        AppApi.getRedEnvelopeResult(activityType, activityId)
            .subscribe(RedEnvelopeRainResultCallback())
    }

    class RedEnvelopeRainResultCallback: BaseRxCallBack<ArrayList<RedEnvelopeRainResultEntity>>() {
        override fun onCallBack(result: ResData<ArrayList<RedEnvelopeRainResultEntity>>?) {
            result?.apply {
                data?.apply {
                    if (isNotEmpty()) {
                        RoomDataCenter.getInstance().redEnvelopeRainResultEntities.addAll(this)
                        RoomDataObserver.getInstance().roomAnimListener?.updateEnvelopeRainResultList()
                    }
                }
            }
        }
    }

    fun autoShowRedEnvelopeRain() {
        val controller = RoomDataCenter.getInstance().controller
        controller.mContext?.get()?.let { activity ->
            val value: String = MMKVUtil.getInstance().decodePrimitive(
                "autoShowRedEnvelopeRain",
                String::class.java
            ) as String? ?: ""
            if (value.isNotBlank()) {
                val bean = GsonManager.parseJson2Bean(value, AutoShowRedEnvelopeRain::class.java)
                if (!AppUtil.checkActivityDestroy(activity) && !bean.activityType.isBlank() && !bean.activityId.isBlank()
                    && !bean.showTime.isBlank() && !bean.imgBg.isBlank() && !UserAccountProvider.instance().isFastMode()) {
                    RoomDataCenter.getInstance().apply {
                        if (showAnim && noSudGameShowAnim) {
                            RoomDataQueueCenter.getInstance().putRedEnvelopeRain(ChatRedEnvelopeRainAttachment().apply {
                                activityType = bean.activityType
                                activityId = bean.activityId
                                showTime = bean.showTime
                                imgBg = bean.imgBg
                            })
                            MMKVUtil.getInstance().encodePrimitive("autoShowRedEnvelopeRain", "")
                        }
                    }
                }
            }
        }
    }

    private fun splitStreamer(msg: RoomMsg) {
        val defInterval = 1000L
        val longData = MMKVUtil.getInstance()
            .decodePrimitive("gift_request_interval", Long::class.java)
        val interval: Long = (longData as? Long) ?: defInterval
        val attachment = msg.attachment
        if (attachment is GiftAttachment) {
            if (attachment.times > 1) {
                val orgGiftContinue = attachment.giftContinue - attachment.count
                val burstInterval = interval / attachment.times
                // Spread the gift combo over several streamer entries
                ThreadManager.getShortPool().execute {
                    for (i in 1..attachment.times) {
                        attachment.giftContinue = orgGiftContinue + (attachment.count / attachment.times) * i
                        RoomDataQueueCenter.getInstance().putGiftStreamer(msg)
                        Thread.sleep(burstInterval)
                    }
                }
            } else {
                RoomDataQueueCenter.getInstance().putGiftStreamer(msg)
            }
        }
    }

}
