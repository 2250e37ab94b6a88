/*
 * Receives Tencent IM messages through one advanced-message listener and routes them into the
 * voice room or the game room. Each new message is first optionally written to the debug log, then
 * offered to IMMsgDispatcher as a system notice. If it is not a notice and the user is in a chat
 * room, its group ID is matched against RoomDataCenter's roomId (through checkGroupId) or its
 * gameRoomId. Room custom messages go to the chat room controller with derived parameters, text
 * and image messages are queued on RoomDataQueueCenter, and game-room custom messages go to the
 * game room controller. The shared instance comes from getInstance, and init(true) must run before
 * any message reaches the listener, while init(false) detaches the same listener object.
 */
package com.bribemex.kisslive.im.manager

import android.text.TextUtils
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.im.getMsgTypeDesc
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.IMMsgDispatcher
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.eventbus.EventDownloadVideoSnapshotSuccess
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import org.greenrobot.eventbus.EventBus
import java.io.File
import kotlin.LazyThreadSafetyMode

/**
 * Held as one process-wide instance, so the listener registered by init(true) and the one removed
 * by init(false) are the same object.
 */
class ChatMessageManager {
    companion object {

        /**
         * Created on first access under a lock, so concurrent first calls to getInstance still
         * yield a single instance.
         */
        private val lazyInstance: ChatMessageManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ChatMessageManager()
        }

        /**
         * Exposed as a static method so Java callers can write ChatMessageManager.getInstance().
         */
        @JvmStatic
        fun getInstance(): ChatMessageManager = lazyInstance
    }

    /** 腾讯云对话相关监听 */
    val v2TIMAdvancedMsgListener: V2TIMAdvancedMsgListener =
        object : V2TIMAdvancedMsgListener() {
            // Runs once per incoming message in this order: debug dump, system-notice check, then
            // room routing; a message that matches no branch is simply dropped.
            override fun onRecvNewMessage(msg: V2TIMMessage) {

                // The block below only writes to the debug log, and it runs only when logging is
                // open.
                if (DebugLog.logIsOpen) {
                    DebugLog.e("YKXWOMWJHUHH", "_")
                    DebugLog.e("YKXWOMWJHUHH", "_")
                    DebugLog.e("YKXWOMWJHUHH", "_")
                    DebugLog.e("YKXWOMWJHUHH", "<-----------------------------      ChatMessageManager        收到1条腾讯IM消息              ----------------------------->")
                    DebugLog.e("YKXWOMWJHUHH", "_")
                    DebugLog.e("YKXWOMWJHUHH", "msgID = ${msg.msgID}")
                    DebugLog.e("YKXWOMWJHUHH", "isSelf = ${msg.isSelf}")
                    DebugLog.e(
                        "YKXWOMWJHUHH",
                        "timestamp = ${OtherTools.formatUTC(msg.timestamp * 1000, "yyyy-MM-dd HH:mm:ss")}"
                    )
                    DebugLog.e("YKXWOMWJHUHH", "sender = ${msg.sender}")
                    DebugLog.e("YKXWOMWJHUHH", "nickName = ${msg.nickName}")
                    DebugLog.e("YKXWOMWJHUHH", "elemType(消息类型) = ${getMsgTypeDesc(msg.elemType)}")
                    DebugLog.e("YKXWOMWJHUHH", "cloudCustomData(扩展数据) = ${msg.cloudCustomData}")
                    DebugLog.e("YKXWOMWJHUHH", "_")

                    DebugLog.e("YKXWOMWJHUHH", "登录用户在房状态 : ${if (CommonInfoProvider.isInChatRoom) "在房" else "不在房"}")
                    // Room and game room IDs are printed only while in a room, since they are the
                    // IDs the routing below compares against.
                    if (CommonInfoProvider.isInChatRoom) {
                        DebugLog.e("YKXWOMWJHUHH", "房间ID = ${RoomDataCenter.getInstance().roomId}")
                        DebugLog.e("YKXWOMWJHUHH", "游戏房间ID = ${RoomDataCenter.getInstance().gameRoomId}")
                    }

                    DebugLog.e("YKXWOMWJHUHH", "_")

                    // A group ID marks a group message and takes precedence; a user ID alone marks
                    // a one-to-one message.
                    if (!TextUtils.isEmpty(msg.groupID)) {
                        DebugLog.e("YKXWOMWJHUHH", "是 <群聊消息>, groupID = ${msg.groupID}")
                    } else if (!TextUtils.isEmpty(msg.userID)) {
                        DebugLog.e("YKXWOMWJHUHH", "是 <单聊消息>, userID = ${msg.userID}")
                    } else {
                        DebugLog.e("YKXWOMWJHUHH", "groupID 和 userID 都为空!!!")
                    }

                    DebugLog.e("YKXWOMWJHUHH", "_")

                    when (msg.elemType) {
                        V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                            DebugLog.e("YKXWOMWJHUHH", "是 文本消息")
                            DebugLog.e("YKXWOMWJHUHH", "textElem.text = ${msg.textElem?.text}")
                        }

                        V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                            DebugLog.e("YKXWOMWJHUHH", "是 自定义消息")
                            msg.customElem?.apply {
                                DebugLog.e("YKXWOMWJHUHH", "customElem.data = ${String(data)}")
                                // extension may be null, so it is replaced by an empty array
                                // before decoding.
                                DebugLog.e("YKXWOMWJHUHH", "customElem.extension = ${String(extension ?: ByteArray(0))}")
                            }
                        }

                        V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                            DebugLog.e("YKXWOMWJHUHH", "是 图片消息")
                            msg.imageElem?.apply {
                                DebugLog.e("YKXWOMWJHUHH", "imageElem.path = ${path}")
                                // Only the first entry of imageList is shown; an empty or null
                                // list gets its own line instead.
                                if (imageList != null && imageList.size > 0) {
                                    DebugLog.e("YKXWOMWJHUHH", "imageElem.imageList[0].url = ${imageList[0].url}")
                                } else {
                                    DebugLog.e("YKXWOMWJHUHH", "imageElem.imageList is null or size = 0")
                                }
                            }
                        }

                        V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> {
                            DebugLog.e("YKXWOMWJHUHH", "是 视频消息")
                            msg.videoElem?.apply {
                                DebugLog.e("YKXWOMWJHUHH", "videoElem.snapshotUUID = ${snapshotUUID}")
                                DebugLog.e("YKXWOMWJHUHH", "videoElem.videoUUID = ${videoUUID}")
                                DebugLog.e("YKXWOMWJHUHH", "videoElem.videoPath = ${videoPath}")
                            }
                        }
                    }
                }

                // 先处理通用的【系统通知消息】
                if (IMMsgDispatcher.get().parseTimNotice(msg)) {
                    DebugLog.e("YKXWOMWJHUHH", "这是一个【系统通知消息】！！！")
                    // A message that parseTimNotice reports as a notice stops here and never
                    // reaches the room routing below.
                    return
                }

                // Messages that are not notices and arrive while the user is not in a chat room
                // fall through without any handling.
                if(CommonInfoProvider.isInChatRoom){

                    DebugLog.e("YKXWOMWJHUHH", "_")

                    DebugLog.e("YKXWOMWJHUHH", "用户在语音房内玩耍, roomID = ${RoomDataCenter.getInstance().roomId} -->")

                    //如果群ID不为空，并且是当前房间的群ID
                    if (!TextUtils.isEmpty(msg.groupID) && checkGroupId(msg.groupID)) {

                        DebugLog.e("YKXWOMWJHUHH", "收到1条 [房间消息] roomId = ${RoomDataCenter.getInstance().roomId} -->")

                        // Any exception in parsing or dispatch is caught at the end of this try,
                        // so one bad message is printed and dropped without stopping later ones.
                        try {
                            when (msg.elemType) {
                                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                                    // Payload bytes are decoded with the platform default charset
                                    // into the text handed to CustomAttachParser.
                                    val customData: String = String(msg.customElem.data)
                                    var customParams: String = "";
                                    try {
                                        // customParams prefers the extension bytes, parsed as a
                                        // JSON map and serialised back. An empty extension, or any
                                        // failure while parsing it (a null extension included),
                                        // falls back to cloudCustomData, and a null
                                        // cloudCustomData gives an empty string.
                                        if (msg.customElem.extension.isNotEmpty()) {
                                            customParams = toJson(
                                                GsonManager.parseJson2Map2<String, Any>(
                                                    String(msg.customElem.extension),
                                                    object : TypeToken<HashMap<String?, Any?>?>() {}.type
                                                ) as Map<String, Any>
                                            )
                                        } else {
                                            customParams = msg.cloudCustomData ?: "";
                                        }
                                    } catch (e: Exception) {
                                        customParams = msg.cloudCustomData ?: "";
                                    }
                                    // If the parser returns something that is not a
                                    // CustomAttachment, or null, the cast throws and the outer
                                    // catch drops the message.
                                    val customAttachment: CustomAttachment =
                                        CustomAttachParser().parse(customData) as CustomAttachment
                                    DebugLog.e("YKXWOMWJHUHH", "收到1条 [自定义消息] --> type = ${customAttachment.type} , class = ${customAttachment.javaClass.simpleName}")
                                    // The room controller receives the attachment, the sender
                                    // (empty if null), the derived customParams and the group ID;
                                    // when mChatRoomController is null the call is skipped.
                                    RoomDataCenter.getInstance().controller.mChatRoomController?.handlerRoomMessage(
                                        customAttachment,
                                        null,
                                        msg.sender?:"",
                                        customParams,
                                        msg.groupID
                                    )

                                }

                                V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                                  DebugLog.e("YKXWOMWJHUHH", "收到1条 [文本消息] --> 直接插入公屏消息列表中.")
                                    // Text messages bypass the controller and are queued straight
                                    // onto the public screen list, with a null sender, text or
                                    // cloud data turned into an empty string.
                                    RoomDataQueueCenter.getInstance().putRoomMessage(
                                        RoomMsg(
                                            null,
                                            msg.sender ?:"",
                                            msg.textElem?.text ?: "",
                                            msg.cloudCustomData ?: ""
                                        )
                                    )
                                }

                                V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                                  DebugLog.e("YKXWOMWJHUHH", "收到1条 [图片消息] --> 直接插入公屏消息列表中.")
                                    // A message sent by this user is shown from its local path,
                                    // while other messages use the URL of the first imageList
                                    // entry; for example, a received image with an empty imageList
                                    // yields an empty URL.
                                    val url: String = if (msg.isSelf) {
                                        msg.imageElem.path ?: ""
                                    } else {
                                        if (msg.imageElem.imageList.isNullOrEmpty()) "" else msg.imageElem.imageList[0].url
                                    }
                                  DebugLog.e("YKXWOMWJHUHH", "url = ${url}")
                                    // An empty URL means nothing can be shown, so the message is
                                    // logged and skipped rather than queued.
                                    if (!TextUtils.isEmpty(url)) {
                                        RoomDataQueueCenter.getInstance().putRoomMessage(
                                            RoomMsg(
                                                url,
                                                url,
                                                msg.sender ?: "",
                                                "",
                                                msg.cloudCustomData ?: ""
                                            ).apply {
                                                // The SDK message ID and send status are also
                                                // carried on the queued RoomMsg.
                                                this.msgId = msg.msgID
                                                this.msgSendStatus = msg.status
                                            }
                                        )
                                    } else {
                                        DebugLog.e("YKXWOMWJHUHH", "过滤掉腾讯环境下，服务器代发的图片消息-->")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else if (!TextUtils.isEmpty(msg.groupID) && msg.groupID == (RoomDataCenter.getInstance().gameRoomId)) {
                      DebugLog.e("YKXWOMWJHUHH", "收到1条 [游戏房间消息] gameRoomId = ${RoomDataCenter.getInstance().gameRoomId} } -->")
                        //游戏房间消息
                        try {
                            if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                                val customData: String = String(msg.customElem.data)
                                val customAttachment: CustomAttachment =
                                    CustomAttachParser().parse(customData) as CustomAttachment
                                DebugLog.e("YKXWOMWJHUHH", "收到1条 [自定义消息] --> type = ${customAttachment.type} , class = ${customAttachment.javaClass.simpleName}")
                                // A null sudGameRoomController makes this call a no-op.
                                RoomDataCenter.getInstance().controller.sudGameRoomController?.handlerGameRoomMessage(
                                    customAttachment
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }

            }

            // The remaining callbacks only call the base listener, so receipts, edits, revokes,
            // extension changes, reactions and pins get no handling from this class.
            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {
                super.onRecvC2CReadReceipt(receiptList)
            }

            override fun onRecvMessageModified(msg: V2TIMMessage) {
                super.onRecvMessageModified(msg)
            }

            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }

            override fun onRecvMessageRevoked(msgID: String, operateUser: V2TIMUserFullInfo, reason: String) {
                super.onRecvMessageRevoked(msgID, operateUser, reason)
            }

            override fun onRecvMessageReadReceipts(receiptList: List<V2TIMMessageReceipt>) {
                super.onRecvMessageReadReceipts(receiptList)
            }

            override fun onRecvMessageExtensionsChanged(msgID: String, extensions: List<V2TIMMessageExtension>) {
                super.onRecvMessageExtensionsChanged(msgID, extensions)
            }

            override fun onRecvMessageExtensionsDeleted(msgID: String, extensionKeys: List<String>) {
                super.onRecvMessageExtensionsDeleted(msgID, extensionKeys)
            }

            override fun onRecvMessageReactionsChanged(changeInfos: List<V2TIMMessageReactionChangeInfo>) {
                super.onRecvMessageReactionsChanged(changeInfos)
            }

            override fun onGroupMessagePinned(
                groupID: String,
                message: V2TIMMessage,
                isPinned: Boolean,
                opUser: V2TIMGroupMemberInfo
            ) {
                super.onGroupMessagePinned(groupID, message, isPinned, opUser)
            }
        }

    /**
     * Builds the snapshot path from IMManager.CACHE_URL, then video_snapshot, then the snapshot
     * UUID, and downloads only when that file is absent, so an already cached snapshot triggers
     * neither a download nor an event.
     */
    private fun receivedVideoMessage(message: V2TIMMessage) {
        val videoElem = message.videoElem
        val paths = (videoElem?.snapshotUUID?:"")
        val snapshotPath: String = IMManager.CACHE_URL + "video_snapshot" + paths
        val file = File(snapshotPath)
        if (!file.exists()) {
            videoElem.downloadSnapshot(
                snapshotPath,
                object : V2TIMDownloadCallback {
                    // On success the original message is posted on the default EventBus as
                    // EventDownloadVideoSnapshotSuccess.
                    override fun onSuccess() {
                        //快照下载成功
                        EventBus.getDefault().post(EventDownloadVideoSnapshotSuccess(message))
                    }

                    // Progress and errors are ignored, so a failed download posts no event and is
                    // tried again only on a later call while the file is still missing.
                    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {}

                    override fun onError(code: Int, desc: String) {
                    }
                }
            )
        }
    }

    /** 添加或移除腾讯IM消息监听 */
    fun init(addAdvancedMsgListener:Boolean) {
        // true registers the shared listener and false removes that same object, so both calls
        // must go through the instance from getInstance for the removal to match.
        if(addAdvancedMsgListener) {
            V2TIMManager.getMessageManager().addAdvancedMsgListener(v2TIMAdvancedMsgListener);
        } else {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(v2TIMAdvancedMsgListener);
        }
    }
}
