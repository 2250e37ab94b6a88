package com.bribemex.kisslive.room.control

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import cn.dranovel.simple_network_engine.other.DebugLog.e
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.checkGroupId
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment
import com.bribemex.kisslive.nim.chatroom.util.GiftType
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.data.RoomUserParser
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.BluetoothUtils
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.toastNow
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import tc.NetRequestHandle

/**
 * Each instance registers itself with the default EventBus on construction and receives events
 * from then on.
 */
class ChatRoomController {
    companion object {
        const val TAG = "ChatRoomController"
    }

    var mRoomId: String? = null

    private var isWaitingJoinChatRoom = false

    private lateinit var mChatRoomHandleListener: ChatRoomHandleListener

    var tempAddress: List<String>? = null
    var tempRetry = false

    private var netRequestHandleForGetChatRoomListOnlineUser: NetRequestHandle? = null

    init {
        e("SUSQIQNERNDN", "_")
        e("SUSQIQNERNDN", "ChatRoomController : init --> ")

        //注册事件
        EventBus.getDefault().register(this)
    }

    /**
     * 获取管理员
     */
    private fun getAdminInfo() {
        val service = NIMClient.getService(ChatRoomService::class.java)
        // Only one page of at most 30 ONLINE_NORMAL members is fetched; members beyond it are not
        // cached here.
        val queryResult = service.fetchRoomMembers(
            mRoomId,
            MemberQueryType.ONLINE_NORMAL,
            0,
            30
        )
        queryResult.setCallback(object :
            RequestCallbackWrapper<List<ChatRoomMember>>() {
            override fun onResult(
                code: Int,
                resultList: List<ChatRoomMember>?,
                exception: Throwable?
            ) {
                // Failed or empty results leave the caches untouched. The !! below relies on this
                // check having rejected null.
                if (code == 200 && !CollectionUtil.isEmpty(resultList)) {
                    val userList: MutableList<RoomUser> = ArrayList()
                    for (member in resultList!!) {
                        val user = RoomUserParser.getInstance()
                            .parseFromChatRoomMember(member)
                        userList.add(user)

                        if (!member.account.isNullOrBlank()) {
                            // Mute is only ever switched on here when the current user's member
                            // entry is muted; it is never cleared.
                            if (member.account == UserAccountProvider.instance().userId) {
                                if (member.isMuted) {
                                    RoomDataCenter.getInstance().setMessageMute(true)
                                }
                            }
                        }
                    }

                    // The same list goes into both the normal-member cache and the general member
                    // cache.
                    RoomMemberCache.getInstance().putNormalMember(
                        "请求【云信】API fetchRoomMembers (ONLINE_NORMAL) 成功", mRoomId, userList
                    )
                    RoomMemberCache.getInstance().put(
                        "请求【云信】API fetchRoomMembers (ONLINE_NORMAL) 成功", mRoomId, userList
                    )
                }
            }
        })
    }

    /**
     * The BLUETOOTH_* constants are API 31 only and are used solely behind the SDK_INT check.
     */
    @SuppressLint("InlinedApi")
    private fun getAudioPermissions() {
        // Nothing happens if the context is gone, destroyed or not a BaseActivity.
        val mContext = RoomDataCenter.getInstance().controller.mContext
        if (mContext != null) {
            val ctx = mContext.get()
            if (ctx != null && !AppUtil.checkActivityDestroy(ctx)) {
                if (ctx is BaseActivity) {
                    val checkPermissions: Boolean
                    val permissionObservable: Observable<Boolean>

                    // The permission set depends on a Bluetooth audio device being present. From
                    // Android 12 (S) the Bluetooth runtime permissions are requested; below that,
                    // the location permissions are requested alongside audio.
                    if (BluetoothUtils.hasBluetoothAudioDevice(ctx)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            checkPermissions = ctx.checkPermissions(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                            permissionObservable = ctx.permissions.request(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                        } else {
                            checkPermissions = ctx.checkPermissions(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                            )
                            permissionObservable = ctx.permissions.request(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                            )
                        }
                    } else {
                        checkPermissions = ctx.checkPermissions(Manifest.permission.RECORD_AUDIO)
                        permissionObservable =
                            ctx.permissions.request(Manifest.permission.RECORD_AUDIO)
                    }

                    // The request runs only when something is missing; a grant is silent, and any
                    // denial shows the recording-permission toast.
                    if (!checkPermissions) {
                        permissionObservable.compose(RxSchedulersHelper.threadOnIOMain())
                            .subscribe { isTrue ->
                                if (isTrue != true) {
                                    toastNow(R.string.recording_permission)
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * 获取嘉宾
     */
    private fun getGuestInfo() {
        val service = NIMClient.getService(ChatRoomService::class.java)
        // Guests are fetched one page of up to 300 and only added to the general cache.
        val queryResult = service.fetchRoomMembers(
            mRoomId,
            MemberQueryType.GUEST,
            0,
            300
        )
        queryResult.setCallback(object : RequestCallbackWrapper<List<ChatRoomMember>>() {
            override fun onResult(
                code: Int,
                resultList: List<ChatRoomMember>?,
                exception: Throwable?
            ) {
                if (code == 200 && !CollectionUtil.isEmpty(
                        resultList
                    )
                ) {
                    val userList: MutableList<RoomUser> = ArrayList()
                    for (member in resultList!!) {
                        val user = RoomUserParser.getInstance()
                            .parseFromChatRoomMember(member)
                        userList.add(user)
                    }
                    RoomMemberCache.getInstance().put(
                        "请求【云信】API fetchRoomMembers (GUEST) 成功", mRoomId, userList
                    )
                }
            }
        })
    }

    /**
     * 获取房间的所有在线用户（成员列表）
     */
    private fun getOnlineUserList(from: String?) {
        e("SUSQIQNERNDN", "_")
        val roomId = RoomDataCenter.getInstance().roomId
        e(
            "SUSQIQNERNDN",
            "getOnlineUserList(请求在线成员列表) --> roomId = $roomId , from = $from"
        )
        // The roomId checked here is read from RoomDataCenter and may differ from mRoomId.
        if (roomId.isNullOrEmpty()) {
            e("SUSQIQNERNDN", "roomId 无效直接返回！！！")
            return
        }

        // On TIM the list comes from the server API. Disposing the previous request first means
        // only the latest response reaches OnlineUserObserver. On NIM, admins and guests are
        // fetched in parallel using mRoomId, not the roomId checked above.
        if (IMManager.isTIM) {
            e("UZTOQBIYQJDLN", "调用 [api/chatRoom/listOnlineUser] 接口 --> begin")

            netRequestHandleForGetChatRoomListOnlineUser?.dispose()
            netRequestHandleForGetChatRoomListOnlineUser =
                ChatRoomApi.getReqGetChatRoomListOnlineUser(
                roomId
            ).subscribeWith(OnlineUserObserver(roomId))
        } else {
            getAdminInfo()
            getGuestInfo()
        }
    }

    /**
     * Entry events are only logged; only a leave updates room members, with a missing userID
     * passed as "".
     */
    private val groupListener = object : V2TIMGroupListener() {
        override fun onMemberEnter(
            groupID: String?,
            memberList: MutableList<V2TIMGroupMemberInfo>?
        ) {
            e("IEWGDCFQFTUS", "_")
            e(
                "IEWGDCFQFTUS",
                "onMemberEnter --> groupID = $groupID , memberList = ${memberList?.size}"
            )
            if (checkGroupId(groupID)) {
                e("IEWGDCFQFTUS", "有用户进入了当前聊天室 -->")
                if (DebugLog.logIsOpen) {
                    memberList?.forEachIndexed { index, v2TIMGroupMemberInfo ->
                        e(
                            "IEWGDCFQFTUS",
                            "[$index] --> userID = ${v2TIMGroupMemberInfo.userID} , nickName = ${v2TIMGroupMemberInfo.nickName}"
                        )
                    }
                }
            }
        }

        override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
            e("IEWGDCFQFTUS", "_")
            e(
                "IEWGDCFQFTUS",
                "onMemberLeave --> groupID = $groupID , member = ${member?.userID} , nickName = ${member?.nickName}"
            )
            if (checkGroupId(groupID)) {
                e("IEWGDCFQFTUS", "有用户离开了当前聊天室 -->")
                onRoomMemberExit("【腾讯】- onMemberLeave", member?.userID ?: "")
            }
        }

        override fun onReceiveRESTCustomData(groupID: String?, customData: ByteArray?) {
            e("IEWGDCFQFTUS", "_")
            e(
                "IEWGDCFQFTUS",
                "onReceiveRESTCustomData --> groupID = $groupID , customData = ${customData?.size}"

            )
            if (checkGroupId(groupID)) {
                e("IEWGDCFQFTUS", "有用户进入了当前聊天室 -->")
            }
        }
    }

    /**
     * 转化为RoomMsg
     *
     * @param user,  msg
     */
    private fun convertToMsg(user: RoomUser, msg: RoomMsg) {
        // Only non-empty user fields overwrite the message, but sVipLevel is always copied.
        // vipLevel above 0 marks a VIP entry, otherwise a plain entry; the other flag is left as
        // it was.
        if (!user.userId.isNullOrEmpty()) {
            msg.fromAccount = user.userId
        }
        if (!user.nickName.isNullOrEmpty()) {
            msg.nickName = user.nickName
        }
        if (!user.vip.isNullOrEmpty()) {
            // toInt() throws NumberFormatException for non-numeric vip text.
            msg.vip = user.vip?.toInt() ?: 0
        }
        msg.sVipLevel = user.svipLevel
        if (!user.isOurUser.isNullOrEmpty()) {
            msg.isOurUser = user.isOurUser
        }
        //根据vip等级做不同的进房提示
        if (user.vipLevel > 0) {
            msg.isVipEnterMessage = true
        } else {
            msg.isEnterMessage = true
        }
    }

    private fun addApplyMicList(userId: String?) {
        // The user id is only checked for emptiness; just the apply-seat counter is changed.
        if (!TextUtils.isEmpty(userId)) {
            RoomDataCenter.getInstance().changeApplySeatUserAdd()
        }
    }

    /**
     * 组装通知数据对象（小游戏相关）
     */
    private fun getRoomMsg(
        inviteGameType: String?,
        tableId: String?,
        headImageList: List<String>?,
        gameTableType: String?,
        seatsNum: Int,
        rewardGoldsJson: String?
    ): RoomMsg {
        val msg = RoomMsg(null, "")
        msg.inviteGameType = inviteGameType
        msg.tableId = tableId
        msg.headImageList = headImageList
        msg.gameTableType = gameTableType
        msg.seatsNum = seatsNum
        msg.rewardGoldsJson = rewardGoldsJson

        return msg
    }

    /**
     * 礼物消息
     *
     * @param attachment, message, fromUserId = "", customData = ""
     */
    private fun handleGiftGroupMsg(
        attachment: GiftGroupAttachment,
        message: ChatRoomMessage,
        fromUserId: String = "",
        customData: String = ""
    ) {
        e("JKTITDQFLOXN", "收到1条幸运礼物消息 --> ")
        // Only needApi "1" loads the result through the API; any other value, null included, is
        // processed at once with the attachment as is.
        if (TextUtils.equals(attachment.needApi, "1")) {
            //异步获取
            e(
                "JKTITDQFLOXN",
                "数据量比较大, 需要请求接口异步获取 (needApi is 1) --> fromUserId = $fromUserId , msgId = ${attachment.ext}"
            )
            ChatRoomApi.loadLuckyGiftResult(fromUserId, attachment.ext).subscribe(
                LuckyGiftResultObserver(
                    attachment,
                    message,
                    this,
                    fromUserId,
                    customData
                )
            )
        } else {
            //直接显示即可
            e(
                "JKTITDQFLOXN",
                "直接显示即可 (needApi is 2) --> fromUserId = $fromUserId , customData = $customData"
            )
            processLuckyGift(message, attachment, fromUserId, customData)
        }
    }

    /**
     * 处理礼物消息
     *
     * @param attachment, message
     */
    private fun handleGiftMsg(
        attachment: GiftAttachment,
        message: ChatRoomMessage?,
        source: String = "",
        customData: String = "",
        groupId: String
    ) {
        // Any exception is printed and swallowed, so one bad gift never reaches the caller.
        try {
            if (attachment.toUserId == UserAccountProvider.instance().userId) {
                // Balances change only when the gift is addressed to the current user. Diamond
                // gifts add receiveMoney to getDiamond, and every such gift adds sendMoney to
                // getGold. Both are credited before any message handling, so a later exception
                // leaves them applied.
                if (attachment.isDiamond) run {
                    RoomDataCenter.getInstance().getDiamond += attachment.receiveMoney
                }
                RoomDataCenter.getInstance().getGold += attachment.sendMoney
            }

            //显示内容
            val context = attachment.giftNameByLanguage

            // Only RED_ENVELOPE gifts build a message; for other gift types only the balance
            // update above takes effect.
            if (attachment.giftType == GiftType.RED_ENVELOPE) {
                // Without a ChatRoomMessage, the RoomMsg is built from the attachment, with a
                // missing sender id passed as "".
                val msg =
                    if (message == null) RoomMsg(
                        attachment,
                        attachment.fromUserId ?: "",
                        attachment.giftNameByLanguage,
                        customData
                    ) else RoomMsg(
                        message,
                        context
                    )
                msg.groupId = groupId
                if (message != null) {
                    val vipLevel = attachment.sVipLevel
                    // The attachment's sVipLevel wins; 0 means unset and falls back to the
                    // message's remote extension. officialImg falls back the same way when blank.
                    msg.sVipLevel = if (vipLevel == 0) StringUtil.getIntFromObject(
                        message.remoteExtension["svipLevel"]
                    ) else vipLevel

                    msg.officialImg = if (attachment.officialImg.isNullOrBlank()) StringUtil.getStringFromObject(
                        message.remoteExtension["officialImg"]
                    ) else attachment.officialImg

                    msg.familyLevel =
                        StringUtil.getStringFromObject(message.remoteExtension["familyLevel"])

                    msg.familyName =
                        StringUtil.getStringFromObject(message.remoteExtension["familyName"])
                    msg.familyImgUrl =
                        StringUtil.getStringFromObject(message.remoteExtension["familyImgUrl"])
                }

                // The text message is added before the isHkysLoading check, so it still shows
                // while loading; only the animations are skipped.
                splitGiftMessage(msg)
                if (RoomDataCenter.getInstance().isHkysLoading) {
                    return
                }

                val tempConfig = RoomDataCenter.getInstance().getConfig()
                // With no config, isHideMsg stays true. With a config, it needs animLimit other
                // than "1" and sendMoney of at least animLimitNum. Example: animLimit "0",
                // animLimitNum 100 and sendMoney 50 give false, so a gift with giftAnim plays the
                // normal animation instead of being queued.
                var isHideMsg = tempConfig?.animLimit != "1"
                val config = RoomDataCenter.getInstance().getConfig()
                isHideMsg = if (config != null) {
                    config.animLimitNum <= attachment.sendMoney && isHideMsg
                } else isHideMsg
                // A gift with giftAnim that passes the threshold is queued only when fast mode is
                // off and both room flags allow animations; otherwise it plays nothing. The normal
                // animation and streamer run only for gifts without giftAnim or below the
                // threshold.
                if (!TextUtils.isEmpty(attachment.giftAnim) && isHideMsg) {
                    if (!UserAccountProvider.instance().isFastMode && RoomDataCenter.getInstance()
                            .showAnim
                        && RoomDataCenter.getInstance().noSudGameShowAnim
                        && !attachment.hideAnimation
                    ) {
                        RoomDataQueueCenter.getInstance().putGiftAnim("常规礼物", msg)
                    }
                } else if (!attachment.hideAnimation) {
                    playNormalGiftAnim(attachment)
                    splitStreamer(msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
