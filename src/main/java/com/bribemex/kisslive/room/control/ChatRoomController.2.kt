package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.util.toastLongNow
import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import com.alibaba.fastjson.JSON
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshRoomSeatUI
import com.bribemex.kisslive.nim.chatroom.module.MagicGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.UserExtAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.roomWelcomeBtnCache
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.model.transformToRoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.dialog.RoomGameDialogV2
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import org.greenrobot.eventbus.EventBus

class ChatRoomController {
    /**
     * Must be assigned before any join result arrives, or the first callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mChatRoomHandleListener: ChatRoomHandleListener

    //房间id
    private var mRoomId: String? = null

    /**
     * 处理礼物相关的消息
     */
    private fun handleMagicGiftMsg(
        attachment: MagicGiftAttachment,
        message: ChatRoomMessage?,
        s: String = ""
    ) {
        // Totals are never added up in fast mode. Otherwise they are added only when both
        // animation flags are on and the gift is for the logged-in user. Diamonds count only for
        // diamond gifts, while gold always adds sendMoney.
        if (!UserAccountProvider.instance().isFastMode()) {
            if (RoomDataCenter.instance.showAnim && RoomDataCenter.instance.noSudGameShowAnim && attachment.toUserId == UserAccountProvider.instance()
                    .getUserId()
            ) {
                if (attachment.isDiamond) {
                    RoomDataCenter.instance.getDiamond += attachment.receiveMoney
                }
                RoomDataCenter.instance.getGold += attachment.sendMoney
            }
        }
        // Without a message, the RoomMsg is built from the attachment, with a null sender becoming
        // "" and s passed through.
        val msg = if (message != null) {
            RoomMsg(message, attachment.getGiftNameByLanguage())
        } else {
            val fromUserId = attachment.fromUserId ?: ""
            RoomMsg(attachment, fromUserId, attachment.getGiftNameByLanguage(), s)
        }
        msg.sVipLevel = attachment.sVipLevel
        msg.officialImg = attachment.officialImg
        splitGiftMessage(msg)
    }

    /**
     * 房间管理员的处理
     *
     * @param userId
     * @param isAdd
     */
    private fun handlerRoomAdmin(userId: String, isAdd: Boolean) {
        // Blank ids are ignored, so no role, cache or listener change happens.
        if (!userId.isBlank()) {
            DebugLog.e("NEXZLLNQDZXFVCG", "_")
            if (isAdd) {
                if (userId == UserAccountProvider.instance().getUserId()) {
                    //登录用户成为房间管理员
                    DebugLog.e("NEXZLLNQDZXFVCG", "登录用户成为 房间管理员 -->")
                    // roomRoleType and roomInfo.isAdmin both hold the role and are changed
                    // together. Losing the role sets them back below.
                    RoomDataCenter.instance.roomRoleType = RoomUser.RoleType.ADMIN.value.toInt()
                    RoomDataCenter.instance.roomInfo?.isAdmin = "1"
                    toast(R.string.room_be_admin)
                }
                // The member may not be cached. Then only the action-bar listeners below hear of
                // the role change.
                val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)
                member?.apply {
                    role = RoomUser.RoleType.ADMIN.value
                    // Becoming an admin also clears the member's mute flag.
                    isMuted = false
                    RoomMemberCache.instance.updateMemberAdmin(this)
                    RoomMemberCache.instance.putNormalMember(RoomDataCenter.instance.roomId, this)
                    RoomDataCenter.instance.updateRoomTopUserList()
                    val tag = "RoomDataCenter:changeOnSeatUserRoleChange"
                    for (observer in RoomDataObserver.instance.seatDataListener) {
                        observer.onSeatUserChange(tag, member, false)
                    }
                }
                for (obj in RoomDataObserver.instance.roomActionBarListener) {
                    obj.onRoleChange()
                }
            } else {
                if (userId == UserAccountProvider.instance().getUserId()) {
                    //登录用户失去 房间管理员
                    DebugLog.e("NEXZLLNQDZXFVCG", "登录用户失去 房间管理员 -->")
                    RoomDataCenter.instance.roomRoleType = RoomUser.RoleType.NORMAL.value.toInt()
                    RoomDataCenter.instance.roomInfo?.isAdmin = "2"
                    toast(R.string.room_not_admin)
                    // The local game list cache is cleared only when the logged-in user loses the
                    // admin role.
                    RoomGameDialogV2.clearGameListLocalCache()
                }
                val member = RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)
                member?.apply {
                    role = RoomUser.RoleType.NORMAL.value
                    RoomMemberCache.instance.updateMemberAdmin(this)
                    // Reverses the putNormalMember done when the role was granted.
                    RoomMemberCache.instance.removeNormalMember(RoomDataCenter.instance.roomId, userId)
                    RoomDataCenter.instance.updateRoomTopUserList()
                    val tag = "RoomDataCenter:changeOnSeatUserRoleChange"
                    for (observer in RoomDataObserver.instance.seatDataListener) {
                        observer.onSeatUserChange(tag, member, false)
                    }
                }
                for (obj in RoomDataObserver.instance.roomActionBarListener) {
                    obj.onRoleChange()
                }
            }
        }
    }

    /**
     * 房间禁言的处理
     *
     * @param userId
     * @param isAdd
     */
    private fun handlerRoomSendPermissions(userId: String, isAdd: Boolean) {
        if (!userId.isBlank()) {
            // Only the logged-in user is handled. Mute changes for other users leave the member
            // cache untouched.
            if (userId == UserAccountProvider.instance().getUserId()) {
                if (isAdd) {
                    RoomDataCenter.instance.setMessageMute(true)
                    // If the context reference is gone, the toast gets null text.
                    (RoomDataCenter.instance.controller.mContext?.get()?.getString(R.string.msg_banned)).toastLongNow()
                    RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)?.apply {
                        isMuted = true
                        RoomMemberCache.instance.updateMemberMuted(this)
                        RoomMemberCache.instance.putNormalMember(RoomDataCenter.instance.roomId, this)
                    }
                } else {
                    RoomDataCenter.instance.setMessageMute(false)
                    (RoomDataCenter.instance.controller.mContext?.get()?.getString(R.string.msg_allow)).toastLongNow()
                    RoomMemberCache.instance.getMember(RoomDataCenter.instance.roomId, userId)?.apply {
                        isMuted = false
                        RoomMemberCache.instance.updateMemberMuted(this)
                        RoomMemberCache.instance.removeNormalMember(RoomDataCenter.instance.roomId, userId)
                    }
                }
            }
        }

    }

    private fun joinIMChatRoomFailed(code: Int, message: String?) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinIMChatRoomFailed(加入IM聊天室失败) --> code = $code ， message = $message")
        mChatRoomHandleListener.onEnterFail(code, message)
    }

    /**
     * 加入IM聊天室成功
     */
    private fun joinIMChatRoomSuccess(msg: String, data: EnterChatRoomResultData? = null) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "joinIMChatRoomSuccess(加入IM聊天室成功) --> roomId = $mRoomId")

        // Set before anything else so a second completion for the same room fails the check in
        // joinTIMGroupComplete. On failure this flag is never set, so a later completion can still
        // go through.
        RoomDataCenter.instance.joinIMChatRoomSuccess = true

        // The online list is requested and the listener told of success before the room id is
        // stored as the last joined room.
        getOnlineUserList("加入IM聊天室成功")
        //入房成功
        mChatRoomHandleListener.onEnterSuccess(data)

        //标记上次加入房间的ID
        MMKVUtil.instance.encodePrimitive("last_join_room_id", mRoomId)
        autoBannerEntity()

        if (RoomDataCenter.instance.lotteryShowPay) {
            RoomDataCenter.instance.controller.showPayGold()
        }
        if (RoomDataCenter.instance.lotteryGuide) {
            for (obj in RoomDataObserver.instance.roomActionBarListener) {
                obj.showSendGiftGuidePop()
            }
        }
    }

    /**
     * 加入腾讯群组完成
     * @param roomId String
     * @param isSuccess Boolean
     * @param errorCode Int
     * @param errorMsg String?
     */
    private fun joinTIMGroupComplete(
        roomId: String,
        isSuccess: Boolean,
        errorCode: Int,
        errorMsg: String?
    ) {

        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e(
            "SUSQIQNERNDN",
            "加入腾讯群组完成 --> 请求加入的房间ID = $roomId, 当前所在房间ID = ${RoomDataCenter.instance.roomId} ， isSuccess = $isSuccess"
        )

        // Continue only while the user is still in a chat room, that room is the one this callback
        // was for, and the IM room has not been joined yet. A late callback for an earlier room,
        // or a repeated one, is only logged.
        if (CommonInfoProvider.isInChatRoom && RoomDataCenter.instance.roomId == roomId && !RoomDataCenter.instance.joinIMChatRoomSuccess) {
            DebugLog.e("SUSQIQNERNDN", "用户还在房间 && 当前所在房间和请求加入的房间一致 && 之前没有加入过IM聊天室 --> 此时才可以执行下一步操作 -->")
            if (isSuccess) {
                //进入IM聊天室
                joinIMChatRoomSuccess("腾讯")

            } else {

                joinIMChatRoomFailed(errorCode, errorMsg)
            }
        } else {
            // The first reason that holds is the one logged, in the same order as the check above.
            when {
                !CommonInfoProvider.isInChatRoom -> DebugLog.e("SUSQIQNERNDN", "用户已经不在房间 !!!")
                RoomDataCenter.instance.roomId != roomId -> DebugLog.e(
                    "SUSQIQNERNDN",
                    "请求加入的房间和当前房间不一致 !!!"
                )
                else -> DebugLog.e(
                    "SUSQIQNERNDN",
                    "用户已经加入过IM聊天室了(不要重复加入IM聊天室) !!!"
                )
            }
        }

    }


    private fun onRoomMemberExit(roomId: String?, userId: String?) {
        DebugLog.e("UZTOQBIYQJDLN", "_")
        DebugLog.e("UZTOQBIYQJDLN", "有用户离开房间 --> from = $roomId , userId = $userId")
        // Null or empty ids leave both member caches untouched.
        if (TextUtils.isEmpty(userId)) {
            return
        }
        RoomMemberCache.instance.removeMember(mRoomId, userId)
        RoomMemberCache.instance.removeNormalMember(mRoomId, userId)
    }


    private fun onRoomMemberIn(from: String?, member: UserExtAttachment?) {


        DebugLog.e("ABSOGQPXMHQMPPD", "_")
        DebugLog.e("ABSOGQPXMHQMPPD", "有新用户进入房间 (收到1条进房消息 300)")
        DebugLog.e("ABSOGQPXMHQMPPD", "消息携带的信息 : userId = ${member?.userId}, shortId = ${member?.shortId}, identityId = ${member?.identityId}, nickName = ${member?.nickName}, mountParam = ${member?.mountParam}")

        val roomMsg = RoomMsg()
        //进入聊天室的用户信息
        val member4KMessage = member.transformToRoomUser()
        member4KMessage.run {

            // A null source room is stored as "".
            roomId = from ?: ""

            // The local clock shifted by differTime. For example, 10000 + (-300) gives 9700.
            enterTime = System.currentTimeMillis() + RoomDataCenter.instance.differTime

            //数据中心 : 标记用户是否在线
            isOnline = true

            //数据中心 : 新增进房用户信息
            RoomDataQueueCenter.instance.putRoomUserIn(member4KMessage)

            //是否收到及过滤进房公告
            if ((RoomDataCenter.instance.intoRoomMsgLevel == 0 || vipLevel > 0 || roomWelcomeBtnCache)) {
                //数据中心 : 新增通知消息
                convertToMsg(member4KMessage, roomMsg)
                RoomDataQueueCenter.instance.putRoomMessage(roomMsg)
            }

            DebugLog.e("ABSOGQPXMHQMPPD", "转成RoomUser之后的信息 : member.agoraUID = $agoraUID, member.userId = $userId , member.shortId = $shortId , member.nickName = $nickName,member.role = $role")
            if (DebugLog.logIsOpen) {
                DebugLog.e("GZHTUEMUNCVAFR", "该用户的 CP/挚友 关系 : relationInfo = ${JSON.toJSONString(member4KMessage.relationInfo)}")
            }
            RoomMemberCache.instance.put("收到【腾讯】300自定义消息(有用户进房)", member4KMessage.roomId, member4KMessage)

            // This must come after the put above. The member just cached comes from the entry
            // message, so the mute flags are copied from the seat record. Otherwise a user who
            // re-enters while still on a seat would lose their mute state.
            val oldMember = RoomDataCenter.instance.mOnSeatUsers[member4KMessage.userId] as RoomUser?
            oldMember?.run {
                RoomMemberCache.instance.getMember(member4KMessage.roomId, member4KMessage.userId)?.apply {
                    this.isMuted = this@run.isMuted
                    this.isMutedByAdmin = this@run.isMutedByAdmin
                    this.isLocalMute = this@run.isLocalMute
                    this.isMicMuted = this@run.isMicMuted
                }
            }

            //人员进房后，刷新该人员麦位的UI
            val info = RoomDataCenter.instance.getUserOnSeatInfo(member4KMessage.userId)
            // Only users already on a seat get their seat UI refreshed.
            if (null != info) {
                DebugLog.e("UZTOQBIYQJDLN", "_")
                DebugLog.e("UZTOQBIYQJDLN", "新进房的用户已经在麦，需要刷新他所在的麦位UI --> seatNum = ${info.seatNum}")

                EventBus.getDefault()
                    .post(EventRefreshRoomSeatUI(false, info.seatNum, 1, null))
            }
        }


    }

}
