package com.bribemex.kisslive.room.control

import android.graphics.Bitmap
import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventNIMLoginSuccess
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.data.roomWelcomeBtnCache
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.StackPerformer
import com.bribemex.kisslive.util.StringUtil.getIntFromObject
import com.bribemex.kisslive.util.StringUtil.getStringFromObject
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.tencent.imsdk.v2.V2TIMManager
import java.lang.ref.SoftReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import netrequest.NetRequestHandle

class ChatRoomController {
    private val groupListener = ChatRoomControllerGroupListener()
    lateinit var mChatRoomHandleListener: ChatRoomHandleListener
    private var isWaitingJoinChatRoom = false
    var mRoomId: String? = null
    private var netRequestHandleForGetChatRoomListOnlineUser: NetRequestHandle? = null
    private var tempAddress: List<String>? = null
    private var tempRetry = false

    /**
     * 被踢出房间的处理，白名单用户重新进入房间
     */
    fun kickedOutRoom() {
        // A whitelisted user ("1") is put back into the room rather than exited. The group
        // listener is removed and the voice channel left before re-entering.
        if (CommonInfoProvider.isWhite == "1") {
            registerChatRoomMsgObserve(false)
            RoomAgoraController.getInstance().leaveChannel()
            enterRoom(true, false)
        } else {
            RoomDataCenter.getInstance().controller.changeMineMicState("用户被踢出房间", false)
            // The listener is lateinit and may never have been set. Without this check, reading it
            // would throw UninitializedPropertyAccessException.
            if (this::mChatRoomHandleListener.isInitialized) {
                mChatRoomHandleListener.exitRoom()
                StackPerformer.addPerform(ChatRoomControllerKickedOutRoom2())
            }
        }
    }

    fun onDestroy() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "ChatRoomController : onDestroy (用户退房) --> roomId = $mRoomId")
        netRequestHandleForGetChatRoomListOnlineUser?.dispose()

        // Guarded so onDestroy works whether or not this instance was ever registered with
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Clears the pending-join state so a later login event cannot reuse this room's addresses
        // or retry flag.
        isWaitingJoinChatRoom = false
        tempAddress = null
        tempRetry = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNIMLoginSuccess) {
        // Resumes a join that was deferred until the IM login finished. It only runs on the TIM
        // backend while still in the chat room. A missing address list becomes an empty one.
        if (IMManager.isTIM() && CommonInfoProvider.isInChatRoom && isWaitingJoinChatRoom) {
            enterChatRoomEx(tempAddress ?: ArrayList(), tempRetry)
        }
    }

    fun registerChatRoomMsgObserve(register: Boolean) {
        // Group listeners exist only on the TIM backend. On any other IM this call does nothing.
        // The same groupListener instance is used for add and remove so the removal matches.
        if (IMManager.isTIM()) {
            if (register) {
                V2TIMManager.getInstance().addGroupListener(groupListener)
            } else {
                V2TIMManager.getInstance().removeGroupListener(groupListener)
            }
        }


    }

    fun setChatRoomHandleListener(listener: ChatRoomHandleListener) {
        mChatRoomHandleListener = listener
    }

    fun setRoomId(mRoomId: String?) {
        this.mRoomId = mRoomId
    }


    /**
     * Gift animations are forwarded only while noSudGameShowAnim is set. Each top-animation
     * listener gets the bitmap through a SoftReference, which lets it be reclaimed under memory
     * pressure. The bitmap may be null.
     */
    internal fun playNormalGiftAnim(bitmap: Bitmap?, mountId: String?) {
        DebugLog.e("TNRKNHZRKKHH", "_")
        DebugLog.e("TNRKNHZRKKHH", "playNormalGiftAnim (Bitmap, String) --> ")
        if (RoomDataCenter.getInstance().noSudGameShowAnim) {
            val topMountListeners = RoomDataObserver.getInstance().topAnimListener
            for (listener in topMountListeners) {
                listener.addGiftRoute(SoftReference(bitmap), mountId)
            }
        }
    }

    /**
     * Builds a RoomUser and a RoomMsg from a member-in notification and its carrying message.
     */
    private fun onRoomMemberIn(roomNotification: ChatRoomNotificationAttachment, chatRoomMessage: ChatRoomMessage) {
        val roomMsg = RoomMsg()

        val roomUserIn = RoomUser()
        roomUserIn.userId = roomNotification.operator
        val extension = roomNotification.extension
        // Nickname fallback order is the message sender nick, then the operator nick, then a
        // single space, so the name is never empty.
        if (!TextUtils.isEmpty(chatRoomMessage.fromNick)) {
            roomUserIn.nickName = chatRoomMessage.fromNick
        } else if (!TextUtils.isEmpty(roomNotification.operatorNick)) {
            roomUserIn.nickName = roomNotification.operatorNick//进房提示消息--昵称
        } else {
            roomUserIn.nickName = " "
        }
        // With a null or empty extension, only the nickname, room id, enter time, creator role and
        // online flag get set.
        if (extension != null && !extension.isEmpty()) {
            if (extension.containsKey("headImg")) {
                roomUserIn.headImg = getStringFromObject(extension["headImg"])//头像
            }
            if (extension.containsKey("age")) {
                roomUserIn.age = getStringFromObject(extension["age"])//年龄
            }
            if (extension.containsKey("gender")) {
                roomUserIn.gender = getStringFromObject(extension["gender"])//性别
            }
            if (extension.containsKey("vip")) {
                roomUserIn.vip = getStringFromObject(extension["vip"])//是否vip用户
            }
            if (extension.containsKey("sVip")) {
                roomUserIn.svipLevel = getIntFromObject(extension["sVip"])
            }
            if (extension.containsKey("nobility")) {
                roomUserIn.nobility = getIntFromObject(extension["nobility"])//贵族等级
            }
            if (extension.containsKey("identityIdLevel")) {
                roomUserIn.identityIdLevel = getIntFromObject(extension["identityIdLevel"])
            }
            // Only a Boolean true grants the admin role. A string "true" does not match.
            if (extension["admin"] == true) {
                roomUserIn.role = RoomUser.RoleType.ADMIN.value//管理员
            }
            // Mount fields are overwritten only by non-empty values, so an absent key keeps the
            // RoomUser default.
            val mountIdInComing = getStringFromObject(extension["mountId"])//坐骑id
            if (!TextUtils.isEmpty(mountIdInComing)) {
                roomUserIn.mountId = mountIdInComing
            }
            val mountUrl = getStringFromObject(extension["mountUrl"])
            if (!TextUtils.isEmpty(mountUrl)) {
                roomUserIn.mountUrl = mountUrl
            }
            val mountType = getStringFromObject(extension["mountType"])
            if (!TextUtils.isEmpty(mountType)) {
                roomUserIn.mountType = mountType
            }
            val mountInRoomColor = getStringFromObject(extension["mountInRoomColor"])
            if (!TextUtils.isEmpty(mountInRoomColor)) {
                roomUserIn.mountInRoomColor = mountInRoomColor
            }
            val mountNickNameColor = getStringFromObject(extension["mountNickNameColor"])
            if (!TextUtils.isEmpty(mountNickNameColor)) {
                roomUserIn.mountNickNameColor = mountNickNameColor
            }
            val isOurUser = getStringFromObject(extension["isOurUser"])
            if (!TextUtils.isEmpty(isOurUser)) {
                roomUserIn.ourUser = isOurUser
            }

            val identityNickName = getStringFromObject(extension["inviteFromNickName"])
            val identityLevel = getIntFromObject(extension["inviteFromIdentity"])
            // Invite data goes to both the user and the message only when the inviter nickname is
            // not blank. The level alone is never applied.
            if (!identityNickName.isNullOrBlank()){
                roomUserIn.inviteFromNickName = identityNickName
                roomUserIn.inviteFromIdentity = identityLevel
                roomMsg.inviteFromNickName = identityNickName
                roomMsg.inviteFromIdentity = identityLevel
            }

            roomUserIn.identityIdLevel = getIntFromObject(extension["identityIdLevel"])

            roomUserIn.headDressAnimationUrl = getStringFromObject(extension["headDressAnimationUrl"])
            roomUserIn.headDressImageUrl = getStringFromObject(extension["headDressImageUrl"])

            if (extension.containsKey("officialImg")) {
                roomUserIn.officialImg = getStringFromObject(extension["officialImg"])
            }
            
            if (extension.containsKey("fL")) {
                roomUserIn.familyLevel = getStringFromObject(extension["fL"])//家族等级
            }
            if (extension.containsKey("fN")) {
                roomUserIn.familyName = getStringFromObject(extension["fN"])//家族名称
            }
            if (extension.containsKey("fI")) {
                roomUserIn.familyImgUrl = getStringFromObject(extension["fI"])//家族icon
            }

            if (extension.containsKey("mp")) {
                roomUserIn.mountPreview = getStringFromObject(extension["mp"])//坐骑预览
            }

            if (extension.containsKey("relationInfo")) {
                roomUserIn.relationInfo = GsonManager.parseJson2Bean(getStringFromObject(extension["relationInfo"]), RelationInfoSimplify::class.java)
            }
            if (extension.containsKey("mountParam")) {
                // A malformed mountParam is caught and logged so the rest of member-in handling
                // still runs. In that case mountParam stays unset.
                try {
                    val gson = extension["mountParam"]
                    val result = GsonManager.parseJson2Map2(gson?.toString(), object : TypeToken<LinkedTreeMap<String, Any>>() {}.type)
                    roomUserIn.mountParam = result
                } catch (cce: Exception) {
                    cce.printStackTrace()
                }
            }

            if (extension.containsKey("invisibilityJoin")){
                roomUserIn.invisibilityJoin = getStringFromObject(extension["invisibilityJoin"])
                roomMsg.invisibilityJoin = getStringFromObject(extension["invisibilityJoin"])
            }

            // The family keys are read again here so the same values also reach the room message.
            if (extension.containsKey("fN")){
                roomUserIn.familyName = getStringFromObject(extension["fN"])//家族名称
                roomMsg.familyName = getStringFromObject(extension["fN"])
            }
            if (extension.containsKey("fL")){
                roomUserIn.familyLevel = getStringFromObject(extension["fL"])//家族等级
                roomMsg.familyLevel = getStringFromObject(extension["fL"])
            }
            if (extension.containsKey("fI")){
                roomUserIn.familyImgUrl = getStringFromObject(extension["fI"])//家族icon
                roomMsg.familyImgUrl = getStringFromObject(extension["fI"])
            }
            if (extension.containsKey("uId")){
                roomMsg.userIdentityId = getStringFromObject(extension["uId"])
            }
        }
        roomUserIn.setRoomId(chatRoomMessage.sessionId)
        roomUserIn.enterTime = chatRoomMessage.time

        // This runs after the extension is parsed, so CREATOR replaces an ADMIN role set above.
        if (TextUtils.equals(roomNotification.operator, UserAccountProvider.instance().userId))//进房用户是自己，则设置为房主角色
        {
            roomUserIn.role = RoomUser.RoleType.CREATOR.value
        }
        roomUserIn.isOnline = true
        // The user is always queued. The join message below is only added when its display
        // condition holds.
        RoomDataQueueCenter.getInstance().putRoomUserIn(roomUserIn)//将用户保存到房间
        if (RoomDataCenter.getInstance().intoRoomMsgLevel == 0 || roomUserIn.vipLevel > 0 || roomWelcomeBtnCache) {
            convertToMsg(roomUserIn, roomMsg)
            RoomDataQueueCenter.getInstance().putRoomMessage(roomMsg)
        }//满足进房消息展示条件时加入消息队列
        RoomMemberCache.getInstance()
            .put("收到【云信】NotificationType.ChatRoomMemberIn", roomUserIn.roomId, roomUserIn)//用户保存到房间用户队列
    }

    companion object
}
