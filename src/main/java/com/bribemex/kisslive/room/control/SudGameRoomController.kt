package com.bribemex.kisslive.room.control

import androidx.lifecycle.lifecycleScope
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventNIMLoginSuccess
import com.bribemex.kisslive.im.manager.IIMFetchQueueListener
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomQueueDataUpdateAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameDominoFailedAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameDominoSettlementAttachment
import com.bribemex.kisslive.nim.chatroom.square.ChatRoomMsgObserver
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.roomQueueTimeOutCache
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.toast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.util.Entry
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 互动游戏内部IM使用的聊天室控制器
 */
class SudGameRoomController {

    /**
     * 队列获取失败时,已重试的次数
     */
    var mCurrentTimes = 0

    /**
     * 聊天室 roomID
     */
    var mSudGameRoomId: String? = null

    /**
     * Must be set through setSudGameRoomListener before enterSudGameRoom or any incoming message,
     * or the first callback throws UninitializedPropertyAccessException.
     */
    private lateinit var sudGameRoomListener: SudGameRoomListener

    fun setSudGameRoomListener(listener: SudGameRoomListener) {
        sudGameRoomListener = listener
    }

    /**
     * Registration happens on construction, so every instance must reach onDestroy or EventBus
     * keeps a reference to it and it keeps receiving login events.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * 队列获取失败时的最大重试次数
     */
    var mRetryMaxTimes = 3
    /**
     * True only while a Tencent join is postponed because the IM login has not finished; onEvent
     * retries the join when this is set.
     */
    private var isWaitingJoinChatRoom = false


    /**
     * 聊天室消息接收观察者
     */
    private val incomingChatRoomMsg = object : ChatRoomMsgObserver() {
        // The chat room observer is shared by the whole client, so messages from other rooms also
        // arrive here and are filtered in onNewMessageComing.
        override fun onEvent(messages: MutableList<ChatRoomMessage>?) {
            super.onEvent(messages)
            onNewMessageComing(messages)
        }
    }

    private fun handleNotificationMsg(message: ChatRoomMessage) {
        val attachment = message.attachment as ChatRoomNotificationAttachment
        val type = attachment.type
        if (type == NotificationType.ChatRoomQueueChange) {
            val queueChangeAttachment = attachment as ChatRoomQueueChangeAttachment
            val chatRoomQueueChangeType = queueChangeAttachment.chatRoomQueueChangeType
            val key = queueChangeAttachment.key
            val content = queueChangeAttachment.content
            val listToMap = queueChangeAttachment.contentMap

            when (chatRoomQueueChangeType) {
                ChatRoomQueueChangeType.BATCH_UPDATE -> {
                    if (listToMap?.isNotEmpty() == true) {
                        // Drops entries with an empty key or value, keeping the order in which
                        // contentMap iterates. If every entry is dropped, the listener is still
                        // called with an empty list.
                        val orderedMap: MutableMap<String?, String?> = LinkedHashMap()
                        listToMap.entries.forEach {
                            if (it.key.isNullOrEmpty() || it.value.isNullOrEmpty()) {
                                return@forEach
                            }
                            orderedMap[it.key] = it.value
                        }
                        val listToMap2 = orderedMap.entries.map {
                            Entry(it.key, it.value)
                        }

                        // The last argument is true only for the full queue fetch in
                        // getSudGameRoomQueue; pushed changes always pass false.
                        sudGameRoomListener.sudGameRoomQueueSuccess("云信-BATCH_UPDATE", listToMap2, false)
                    }
                }
                else -> {
                    // Single-key changes with an empty key or content are ignored rather than
                    // forwarded.
                    if (key.isNullOrEmpty() || content.isNullOrEmpty()) {
                        return
                    }
                    val listToMap2 = arrayListOf(Entry(key, content))
                    sudGameRoomListener.sudGameRoomQueueSuccess("云信-OTHER", listToMap2, false)
                }
            }
        }
    }

    private fun onNewMessageComing(msgList: List<ChatRoomMessage>?) {
        if (msgList.isNullOrEmpty()) {
            return
        }

        msgList.forEach { roomMsg ->
            if (roomMsg.sessionId != mSudGameRoomId) {
                return@forEach
            }

            val customAttachment = roomMsg.attachment
            if (customAttachment is ChatRoomNotificationAttachment) {
                handleNotificationMsg(roomMsg)
            } else if (customAttachment is GameDominoSettlementAttachment && RoomDataCenter.instance.sudGameData?.tableStatus == "RUNNING") {
                if (customAttachment.scores.isNullOrEmpty()) {
                    return@forEach
                }

                // For the final round, the game data and scores are saved before the listener is
                // notified, so they are already stored when the settlement is shown.
                if (customAttachment.over) {
                    NativeDataHolder.saveData(
                        "lastSudGameData",
                        RoomDataCenter.instance.sudGameData
                    )
                    NativeDataHolder.saveData(
                        "totalSudSettleSorceList",
                        customAttachment.scores ?: arrayListOf()
                    )
                }

                sudGameRoomListener.showSudGameSettlement(
                    customAttachment.over,
                    customAttachment.roundNo ?: "",
                    customAttachment.scores ?: arrayListOf()
                )

            } else if (customAttachment is GameDominoFailedAttachment) {
                sudGameRoomListener.sudGameFailed("【云信】")
            }
        }
    }

    private fun quitSudGameRoom() {
        // A null id is passed as an empty string instead of skipping the exit call.
        IMManager.exitChatRoom(mSudGameRoomId ?: "")
        // Unregisters the observer so nothing reaches the listener after leaving. Both id fields
        // are set to an empty string, which the isNullOrBlank checks treat the same as null.
        registerChatRoomMsgObserve(false)
        mCurrentTimes = 0
        mSudGameRoomId = ""
        RoomDataCenter.instance.gameRoomId = ""
    }

    private fun registerChatRoomMsgObserve(register: Boolean) {
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(incomingChatRoomMsg, register);
    }

    fun closeSudGame(tableId: String) {
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.instance.closeSudGame2(tableId, RoomDataCenter.instance.roomId ?: "").subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }
            }
        )
    }

    fun enterSudGameRoom() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "enterSudGameRoom --> mSudGameRoomId = $mSudGameRoomId")
        // With no room id set, nothing is registered or joined.
        if (mSudGameRoomId.isNullOrBlank()) {
            return
        }

        // Clears any earlier deferred join, so a later login event does not join twice.
        isWaitingJoinChatRoom = false

        //register the message observer
        registerChatRoomMsgObserve(true);

        //构造请求的信息
        if (IMManager.isTIM()) {
            // The observer registered above only delivers NIM chat room messages, so it is not the
            // path for Tencent traffic; Tencent messages reach handlerGameRoomMessage instead.
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
                V2TIMManager.getInstance().joinGroup(mSudGameRoomId, "it's me!", object : V2TIMCallback {
                    override fun onSuccess() {
                        sudGameRoomListener.enterSudGameRoomSuccess()
                    }

                    override fun onError(code: Int, desc: String) {
                        sudGameRoomListener.enterSudGameRoomFailed()
                    }
                })
            } else {
                // Not logged in yet; onEvent calls this method again after EventNIMLoginSuccess
                // and the join is tried then.
                isWaitingJoinChatRoom = true
            }
        } else {
            val enterChatRoomData = EnterChatRoomData(mSudGameRoomId)

            /**
             * 看看IM聊天室是否需要独立模式，进行连接(如果独立模式的数据，存在的话！)
             */
            val listAddress: ArrayList<String> = RoomDataCenter.instance.roomAddress ?: arrayListOf()
            // Independent mode, and the avatar and nick, are set only when room addresses exist;
            // otherwise the room is entered with default settings.
            if (listAddress.isNotEmpty()) {
                DebugLog.e("SUSQIQNERNDN", "设置独立模式(游戏聊天室） --> address = $listAddress")
                // The address provider ignores its arguments and always returns the same address
                // list.
                enterChatRoomData.setIndependentMode({ _, _ ->
                    return@setIndependentMode listAddress
                }, CommonInfoProvider.cacheNIMId, CommonInfoProvider.cacheNIMPwd)

                enterChatRoomData.avatar = UserAccountProvider.instance().headImg ?: ""
                enterChatRoomData.nick = UserAccountProvider.instance().nickName ?: ""
            }

            DebugLog.e("SUSQIQNERNDN", "开始加入IM游戏聊天室（云信） --> mSudGameRoomId = $mSudGameRoomId --> begin")
            NIMClient.getService(ChatRoomService::class.java).enterChatRoom(enterChatRoomData)
                .setCallback(object : RequestCallback<EnterChatRoomResultData> {
                    override fun onSuccess(result: EnterChatRoomResultData) {
                        DebugLog.e("SUSQIQNERNDN", "加入IM游戏聊天室（云信）--> onSuccess --> roomId = ${result.roomId}")
                        sudGameRoomListener.enterSudGameRoomSuccess()
                    }

                    override fun onFailed(code: Int) {
                        DebugLog.e("SUSQIQNERNDN", "加入IM游戏聊天室（云信）--> onFailed : code = $code")
                        sudGameRoomListener.enterSudGameRoomFailed()
                    }

                    override fun onException(exception: Throwable) {
                        DebugLog.e("SUSQIQNERNDN", "加入IM游戏聊天室（云信）--> onException : ${exception.message}")
                        sudGameRoomListener.enterSudGameRoomFailed()
                    }
                })
        }

    }

    /**
     * 获取 - 互动游戏 - 房间 - 队列数据
     */
    fun getSudGameRoomQueue(from: String, hintFailed: Boolean = true) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e(
            "SUSQIQNERNDN",
            "开始请求 [游戏队列] 数据 --> from = $from , retry = $hintFailed , mSudGameRoomId = $mSudGameRoomId"
        )

        if (mSudGameRoomId.isNullOrBlank()) {
            DebugLog.e("SUSQIQNERNDN", "mSudGameRoomId 为空, 直接返回 !!!")
            return
        }

        // The id is captured at request time. Both callbacks compare the returned room id with the
        // current one and drop responses for a room that has since changed.
        val requestRoomId = mSudGameRoomId!!
        IMManager.fetchQueue("游戏队列", requestRoomId, object : IIMFetchQueueListener {
            override fun onSuccess(roomId: String, queueDataList: List<Entry<String, String>>) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "请求 [游戏队列] 数据 成功 , from = $from")

                if (mSudGameRoomId != roomId) {
                    DebugLog.e("SUSQIQNERNDN", "请求 [游戏队列] 数据 成功 --> 但是请求的房间ID和当前房间ID不一致 !!!")
                    return
                }

                sudGameRoomListener.sudGameRoomQueueSuccess("队列接口-总", queueDataList, true)
            }

            override fun onFailed(roomId: String, errorCode: Int, errorMsg: String) {
                DebugLog.e("SUSQIQNERNDN", "_")
                DebugLog.e("SUSQIQNERNDN", "[游戏聊天室] 请求 [队列接口-总] 失败 , errorCode = $errorCode , errorMsg = $errorMsg")

                if (mSudGameRoomId != roomId) {
                    DebugLog.e("SUSQIQNERNDN", "请求 [游戏队列] 数据 引入局部变量 --> 但是请求的房间ID和当前房间ID不一致 !!!")
                    return
                }

                // A retry passes hintFailed = false, so it never schedules another one.
                // mCurrentTimes is reset only in quitSudGameRoom, so at most mRetryMaxTimes
                // retries happen per room session. With no context, no retry happens.
                if (hintFailed && mCurrentTimes < mRetryMaxTimes) {
                    val context = RoomDataCenter.instance.controller.mContext?.get()
                    if (context != null) {
                        CoroutinesUtil.launchMainDelay(
                            context.lifecycleScope,
                            {
                                mCurrentTimes++
                                getSudGameRoomQueue("请求失败重试", false)
                            },
                            roomQueueTimeOutCache
                        )
                    }
                }
            }
        })
    }

    /**
     * The Tencent counterpart of onNewMessageComing. Settlement handling matches it, but no
     * session id check is made here.
     */
    fun handlerGameRoomMessage(customAttachment: CustomAttachment) {
        when (customAttachment) {
            is ChatRoomQueueDataUpdateAttachment -> {//腾讯302消息
                sudGameRoomListener.sudGameRoomQueueSuccess("腾讯302消息", customAttachment.queueDataList, false)
            }

            is GameDominoSettlementAttachment -> {//结算消息
                if (RoomDataCenter.instance.sudGameData?.tableStatus == "RUNNING") {
                    if (customAttachment.scores.isNullOrEmpty()) {
                        return
                    }

                    if (customAttachment.over) {
                        NativeDataHolder.saveData(
                            "lastSudGameData",
                            RoomDataCenter.instance.sudGameData
                        )
                        NativeDataHolder.saveData(
                            "totalSudSettleSorceList",
                            customAttachment.scores ?: arrayListOf()
                        )
                    }

                    sudGameRoomListener.showSudGameSettlement(
                        customAttachment.over,
                        customAttachment.roundNo ?: "",
                        customAttachment.scores ?: arrayListOf()
                    )
                }
            }

            is GameDominoFailedAttachment -> {
                sudGameRoomListener.sudGameFailed("【腾讯】")
            }
        }
    }

    fun inviteDominoPlayer(friendId: String) {
        RoomDataCenter.instance.controller.showLoading()
        SudGameApi.instance.inviteDominoPlayer2(
            friendId,
            RoomDataCenter.instance.roomId ?: "",
            RoomDataCenter.instance.sudGameData?.tableId ?: "",
            sudGameType
        ).subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    RoomDataCenter.instance.controller.hideLoading()
                    R.string.successfully.toast()
                    // The invite dialog is closed only on success; on failure it stays open so the
                    // user can retry.
                    RoomDataCenter.instance.controller.roomDominoInviteDialog?.dismissAllowingStateLoss()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideLoading()
                    R.string.net_error.toast()
                }
            }
        )
    }

    fun kickOutDominoPlayer(tableId: String, seat: Int) {
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.instance.kickOutDominoPlayer2(tableId, seat).subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }
            }
        )
    }

    fun lockSeat(tableId: String, seat: Int) {
        // A blank table id returns before the loading indicator is shown, so there is nothing to
        // hide afterwards.
        if (tableId.isBlank()) return

        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.instance.lockSeat2(tableId, seat).subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    // Every outcome hides the loading indicator, so it never stays on screen after
                    // the request ends.
                    R.string.domino_seat_locked.toast()
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }
            }
        )
    }

    /**
     * Runs on the main thread because it can start a Tencent join that calls back into the
     * listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNIMLoginSuccess) {
        // Acts only when a Tencent join was postponed; NIM joins never set the waiting flag.
        if (IMManager.isTIM() && isWaitingJoinChatRoom) {
            enterSudGameRoom()
        }
    }

    fun quitSudGame(tableId: String?, showLoading: Boolean) {
        // The table quit is asynchronous, but the room quit below runs at once without waiting for
        // the server reply.
        if (!tableId.isNullOrBlank()) {
            quitSudGameTable(tableId, false, showLoading)
        }
        quitSudGameRoom()
    }

    fun quitSudGameTable(
        tableId: String?,
        showGoldIsBackDialog: Boolean,
        showLoading: Boolean
    ) {
        // With showLoading false, failures are silent: no indicator is hidden and no toast is
        // shown.
        if (tableId.isNullOrBlank()) return
        if (showLoading) {
            RoomDataCenter.instance.controller.showSudGameLoading()
        }
        SudGameApi.instance.quitDominoRoom2(tableId).subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    if (showGoldIsBackDialog) {
                        RoomDataCenter.instance.controller.showGoldIsBackDialog()
                    }
                    if (showLoading) {
                        RoomDataCenter.instance.controller.hideSudGameLoading()
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    if (showLoading) {
                        RoomDataCenter.instance.controller.hideSudGameLoading()
                        message.toast()
                    }
                }

                override fun onNetError(message: String?) {
                    if (showLoading) {
                        RoomDataCenter.instance.controller.hideSudGameLoading()
                        R.string.net_error.toast()
                    }
                }
            }
        )
    }

    /**
     * No loading indicator is shown for seating. On an API error the message is always shown, and
     * other error codes get only that toast.
     */
    fun seatSudGameRoom(tableId: String, seat: Int?) {
        SudGameApi.instance.seatDominoRoom2(
            tableId,
            RoomDataCenter.instance.roomId ?: "",
            seat
        ).subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    val needGold = RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson
                    behavior(
                        "聊天室页面",
                        true,
                        *arrayOf(
                            sudGameType,
                            if (isFreeMode(needGold)) "免费场等待页面" else "付费场等待页面",
                            "加入游戏",
                            "成功加入"
                        )
                    )
                    sudGameRoomListener.seatSudGameRoomSuccess()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    // Only this code opens the gold payment dialog and records the insufficient
                    // balance event.
                    if (code == 32340) {
                        //钱不够
                        RoomDataCenter.instance.controller.showPayGold("1")
                        val needGold = RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson
                        behavior(
                            "聊天室页面",
                            true,
                            *arrayOf(
                                sudGameType,
                                if (isFreeMode(needGold)) "免费场等待页面" else "付费场等待页面",
                                "加入游戏",
                                "余额不足"
                            )
                        )
                    }
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                }
            }
        )
    }

    /**
     * Keeps the controller id and RoomDataCenter.gameRoomId in step; quitSudGameRoom clears both.
     */
    fun setRoomId(roomId: String?) {
        mSudGameRoomId = roomId
        RoomDataCenter.instance.gameRoomId = roomId
    }

    fun setSudGameRoomListener(sudGameRoomListener: SudGameRoomListener) {
        this.sudGameRoomListener = sudGameRoomListener
    }

    fun unLockSeat(tableId: String, seat: Int) {
        if (tableId.isBlank()) return

        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.instance.unlockSeat(tableId, seat).subscribe(
            object : DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(baseResponseEntity: BaseResponseEntity?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }
            }
        )
    }

    /**
     * 解除 EventBus 注册
     */
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }
}
