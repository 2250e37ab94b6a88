/*
 * Routes instant-messaging work to one of two SDKs, NIM or TIM, based on the shared currentImType
 * flag that isTIM and isNIM read on every call. Sending first runs a blank-text check. It then
 * attaches sender profile data or push settings, hands the message to the matching SDK, and
 * reports back through a weakly held SendMessageListener and EventSendMsgStatusLocal events.
 * Revoking, chat-room queue fetching, leaving a room and clearing one-to-one history each branch
 * the same way. A cache directory tree under CACHE_URL is created on demand for TIM media files.
 */
package com.bribemex.kisslive.im.manager

import androidx.fragment.app.FragmentActivity
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendMsgStatusLocal
import com.bribemex.kisslive.im.bean.TimUserExtBean
import com.bribemex.kisslive.im.push.ImOfflineMessageBuilder
import com.bribemex.kisslive.im.server_send_file_msg.IMServerSendFileMsgManage
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespGetChatRoomQueueInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.NimUIKit
import com.bribemex.kisslive.nim.cache.NimUserInfoCache
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.LogHelper
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption
import com.netease.nimlib.sdk.util.Entry
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.ref.WeakReference

object IMManager {

    private const val T_APP_ID_OL = 20013357
    private const val T_APP_ID_DEV = 20011293

    const val IM_C2C_PREFIX = "c2c"
    const val IM_IMAGE = "image/"
    const val IM_VIDEO = "video/"
    const val IM_AUDIO = "audio/"
    const val IM_VIDEO_SNAPSHOT = "video_snapshot"
    /**
     * Resolved on first access from the app's disk cache path, so AppApplication.mContext must
     * already be set by then; the trailing slash lets the subdirectory names below be appended
     * directly, e.g. CACHE_URL + IM_IMAGE ends in "/im/image/".
     */
    val CACHE_URL: String by lazy { FileUtil.getDiskCachePath(AppApplication.mContext) + "/im/" }

    const val IM_TAG = "IM_Log"

    const val IM_NIM = 1
    const val IM_TIM = 2

    const val LAST_LOGIN_USE_IM_TYPE = "LAST_LOGIN_USE_IM_TYPE"
    /**
     * Status values carried by EventSendMsgStatusLocal, posted by sendMessageTim when a message
     * fails or succeeds.
     */
    const val LOCAL_MSG_SEND_FAIL = -1
    const val LOCAL_MSG_SEND_SUCCESS = 2

    /**
     * Volatile because SDK callbacks and callers may read it on different threads; the initial TIM
     * value bypasses the setter, so nothing is persisted until the first assignment.
     */
    @Volatile
    var currentImType: Int = IM_TIM
        set(value) {
            // Saved under LAST_LOGIN_USE_IM_TYPE before the in-memory field changes.
            MMKVUtil.getInstance().encodePrimitive(LAST_LOGIN_USE_IM_TYPE, value)
            field = value
        }

    /**
     * Returns the first label only when TIM is active and the second for any other value, NIM
     * included.
     */
    fun getCurrentIMTypeDesc(): String {
        return if (isTIM()) {
            "【腾讯】"
        } else {
            "【云信】"
        }
    }

    fun getTencentAppId(): Int {
        return T_APP_ID_OL
    }

    fun init() {

    }

    fun isNIM(): Boolean {
        return IM_NIM == currentImType
    }

    fun isTIM(): Boolean {
        return IM_TIM == currentImType
    }

    /*************************NIM S*************************/

    private fun appendPushConfig(message: IMMessage) {
        // Push text and payload are only filled in when a custom provider is registered; otherwise
        // the message keeps whatever it already carries.
        val provider = NimUIKit.getCustomPushContentProvider()
        if (provider != null) {
            val contentStr = provider.getPushContent(message)
            val payloadStr = provider.getPushPayload(message)
            message.pushContent = contentStr
            message.pushPayload = payloadStr
        }
        // An existing config is reused so its other flags survive; only history, self-sync and
        // roaming are forced on, and the config is assigned back at the end so a newly created one
        // takes effect.
        var config = message.config
        if (config == null) {
            config = CustomMessageConfig()
        }
        config.enableHistory = true
        config.enableSelfSync = true
        config.enableRoaming = true
        // Only image messages get an anti-spam option attached.
        if (message.msgType == MsgTypeEnum.image) {
            val antiSpamOption = NIMAntiSpamOption()
            antiSpamOption.antiSpamConfigId = "YOUR_ANTI_SPAM_CONFIG_ID"
            message.nimAntiSpamOption = antiSpamOption
        }
        message.config = config
    }

    /**
     * Sends a NIM message after the blank-text check, caching sender and MsgType info and adding
     * push config first; results arrive asynchronously in the callback below.
     */
    fun sendMessageNim(
        message: IMMessage,
        messageType: MsgType,
        fragment: FragmentActivity?,
        weakReference: WeakReference<SendMessageListener>?
    ) {
        if (checkMessageIsEmpty(message, fragment, weakReference)) {
            return
        }
        // Sender and type info are cached before sending, so they are recorded even if the send
        // later fails.
        NimUserInfoCache.getInstance().addSenderInfo(message)
        //保存消息类型
        NimUserInfoCache.getInstance().addTypeInfo(message, messageType)
        appendPushConfig(message)
        NIMClient.getService(MsgService::class.java).sendMessage(message, false).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(result: Void?) {
                LogHelper.logFromIM("sendMessageNim onSuccess")
            }

            override fun onFailed(code: Int) {
                LogHelper.logFromIM("sendMessageNim onFailed")
                behavior("日志上报", true, "NIM Send Message OnFailed $code")
                // Only error code 7101 reaches the listener's onMessageSendFailed; every other
                // failure and any exception is just logged and reported through behavior.
                if (7101 == code) {
                    weakReference?.get()?.onMessageSendFailed()
                }
            }

            override fun onException(e: Throwable?) {
                LogHelper.logFromIM("sendMessageNim onException")
                behavior("日志上报", true, "NIM Send Message onException ${e?.message}")
            }
        })
        // Runs right after the send is handed to the SDK, so the listener hears onMessageSend
        // before any success or failure result.
        weakReference?.get()?.onMessageSend()
    }

    /*************************NIM E*************************/

    /*************************TIM S*************************/
    /**
     * 创建腾讯IM特定缓存目录
     */
    fun createTIMLocalCacheDirs() {
        DebugLog.e("WMAGCXZEZBDG", "_")
        DebugLog.e("WMAGCXZEZBDG", "_")
        DebugLog.e("WMAGCXZEZBDG", "createTIMLocalCacheDirs -->")
        // Builds the root then four subdirectories, e.g. CACHE_URL + "video_snapshot";
        // subdirectories are only attempted when the root exists after the mkdirs attempt, and a
        // failed mkdirs is logged, not thrown.
        val filePath = CACHE_URL
        val rootFile = File(filePath)
        if (!rootFile.exists()) {
            DebugLog.e("WMAGCXZEZBDG", "【根目录】不存在，开始创建【根目录】-->")
            rootFile.mkdirs()
        }
        if (rootFile.exists()) {
            val dirs = arrayOf(IM_IMAGE, IM_VIDEO, IM_AUDIO, IM_VIDEO_SNAPSHOT)
            for (fileName in dirs) {
                val subFile = File(filePath + fileName)
                if (!subFile.exists()) {
                    DebugLog.e("WMAGCXZEZBDG", "【子目录 $fileName】不存在，开始创建【子目录】-->")
                    if (!subFile.mkdirs()) {
                        DebugLog.e("WMAGCXZEZBDG", "创建【子目录 $fileName】失败 ！！！")
                    }
                }
            }
        } else {
            DebugLog.e("WMAGCXZEZBDG", "创建TIM本地缓存【根目录】目录失败 ，要出大事了 ！！！")
        }
    }

    /**
     * TIM revoke; the SDK's code and description pass straight to the listener, which is skipped
     * if already collected.
     */
    fun rollbackMessage(msg: V2TIMMessage, weakReference: WeakReference<RollbackMessageListener>?) {
        V2TIMManager.getMessageManager().revokeMessage(msg, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                weakReference?.get()?.onFailed(code, desc)
            }

            override fun onSuccess() {
                weakReference?.get()?.onSuccess()
            }
        })
    }

    /**
     * NIM revoke; a plain failure reports its code with an empty description, while an exception
     * is reported as code -1 with its message or an empty string.
     */
    fun rollbackMessage(msg: IMMessage, weakReference: WeakReference<RollbackMessageListener>?) {
        NIMClient.getService(MsgService::class.java).revokeMessage(msg).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(result: Void?) {
                weakReference?.get()?.onSuccess()
            }

            override fun onFailed(code: Int) {
                weakReference?.get()?.onFailed(code, "")
            }

            override fun onException(exception: Throwable) {
                weakReference?.get()?.onFailed(-1, exception.message ?: "")
            }
        })
    }

    /**
     * Fetches a chat room's queue: TIM goes through the app's ChatRoomApi, NIM through the SDK's
     * ChatRoomService. An empty roomId returns at once, and neither listener method is called.
     */
    fun fetchQueue(from: String, roomId: String, listener: IIMFetchQueueListener) {
        DebugLog.e("SUSQIQNERNDN", "fetchQueue --> from = $from, roomId = $roomId")
        if (roomId.isEmpty()) {
            DebugLog.e("SUSQIQNERNDN", "fetchQueue --> 入参无效，直接返回！！！")
            return
        }
        if (isTIM()) {
            DebugLog.e("UZTOQBIYQJDLN", "fetchQueue (腾讯) --> begin -->")
            ChatRoomApi.getChatRoomQueueInfo(roomId)
                    .subscribe(object : DefaultSubscriber<RespGetChatRoomQueueInfo>() {
                        override fun onSuccess(data: RespGetChatRoomQueueInfo?) {
                            DebugLog.e("UZTOQBIYQJDLN", "_")
                            DebugLog.e("UZTOQBIYQJDLN", "fetchQueue (腾讯) --> from = $from , onSuccess")
                            // This check only logs and toasts when debug logging is on; it does
                            // not affect what the listener receives.
                            if (DebugLog.logIsOpen && data != null) {
                                DebugLog.e("SUSQIQNERNDN", "queueDataList.size = ${data.queueDataList.size}")
                                if (data.queueDataList.isEmpty()) {
                                    DebugLog.showDebugToast("【队列数据】为空，赶紧联系服务器同学查看原因 ！！！")
                                }
                            }
                            // Only a non-null, non-empty queue reaches onSuccess; an empty or null
                            // response calls neither listener method.
                            if ((data?.queueDataList?.isNotEmpty()) == true) {
                                listener.onSuccess(roomId, data.queueDataList)
                            }
                        }

                        override fun onApiError(code: Int, message: String?, data: Any?) {
                            DebugLog.e("SUSQIQNERNDN", "fetchQueue (腾讯) --> from = $from , onApiError ： code = $code , message = $message")
                            listener.onFailed(roomId, code, message ?: "")
                        }

                        override fun onNetError(message: String?) {
                            DebugLog.e("SUSQIQNERNDN", "fetchQueue (腾讯) --> from = $from , onNetError ： message = $message")
                            // Network errors carry no code, so -1 is reported to match the other
                            // error paths.
                            listener.onFailed(roomId, -1, message ?: "")
                        }
                    })
        } else {
            DebugLog.e("SUSQIQNERNDN", "fetchQueue (云信) --> begin -->")
            //云信
            NIMClient.getService(ChatRoomService::class.java).fetchQueue(roomId).setCallback(object : RequestCallback<List<Entry<String, String>>> {
                override fun onSuccess(list: List<Entry<String, String>>?) {
                    DebugLog.e("SUSQIQNERNDN", "fetchQueue (云信) --> from = $from , onSuccess")
                    // A null or empty list returns without calling the listener.
                    if (list.isNullOrEmpty()) {
                        DebugLog.e("SUSQIQNERNDN", "云信返回的队列数据为空，赶紧联系服务器同学查看原因 ！！！")
                        return
                    }
                    // Keeps only entries whose key and value are both non-empty, e.g. ("a","1")
                    // and ("b","") yield just ("a","1"); if every entry is dropped, onSuccess
                    // still fires with an empty list.
                    val queueDataList: ArrayList<Entry<String, String>> by lazy { ArrayList() }
                    for (entry in list) {
                        if (entry.key.isNotEmpty() && entry.value.isNotEmpty()) {
                            queueDataList.add(entry)
                        }
                    }
                    listener.onSuccess(roomId, queueDataList)
                }

                override fun onFailed(code: Int) {
                    DebugLog.e("SUSQIQNERNDN", "fetchQueue (云信) --> from = $from , onFailed ： errorCode = $code")
                    listener.onFailed(roomId, code, "")
                }

                override fun onException(throwable: Throwable?) {
                    DebugLog.e("SUSQIQNERNDN", "fetchQueue (云信) --> from = $from , onException ： ${throwable?.message}")
                    listener.onFailed(roomId, -1, throwable?.message ?: "")
                }
            })
        }
    }

    /**
     * Leaves the room on the active SDK; the TIM result callbacks do nothing, and any exception
     * thrown by either call is caught, so the caller always continues.
     */
    fun exitChatRoom(roomId: String) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "quitGroup(退出IM聊天室) --> roomId = $roomId")
        //退出IM服务的聊天室
        try {
            if (isTIM()) {
                V2TIMManager.getInstance().quitGroup(roomId, object : V2TIMCallback {
                    override fun onSuccess() {
                    }

                    override fun onError(code: Int, desc: String) {
                    }
                })
            } else {
                NIMClient.getService(ChatRoomService::class.java).exitChatRoom(roomId)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Dispatches on the active IM type to one of the two SDK-specific clears below.
     */
    fun clearC2CHistoryMessage(userId: String) {
        if (isTIM()) {
            clearC2CHistoryMessageTim(userId)
        } else {
            clearC2CHistoryMessageNim(userId)
        }
    }

    fun clearC2CHistoryMessageNim(userId: String) {
        // Clears the server-side history of the P2P session with userId through the NIM message
        // service.
        NIMClient.getService(MsgService::class.java).clearServerHistory(userId, SessionTypeEnum.P2P, true)
    }

    fun clearC2CHistoryMessageTim(userId: String) {
        // The TIM result is not passed anywhere; both callbacks are empty.
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(userId, object : V2TIMCallback {
            override fun onSuccess() {

            }

            override fun onError(code: Int, desc: String) {

            }
        })
    }

    /**
     * Sends a one-to-one TIM message after the blank-text check. Sender profile data goes into
     * cloudCustomData, then image and video messages take a local-insert path while all other
     * types are sent directly. onMessageSend fires at the end regardless of which path ran.
     */
    fun sendMessageTim(
        toUserId: String,
        message: V2TIMMessage,
        type: MsgType?,
        iAdapter: FragmentActivity?,
        weakReference: WeakReference<SendMessageListener>?
    ) {
        if (checkMessageIsEmpty(message, iAdapter, weakReference)) {
            return
        }
        // Built from the current account; a missing head dress or sex becomes an empty string, and
        // a null type becomes 0.
        val timUserExtBean = TimUserExtBean(
            UserAccountProvider.instance().headDress?.headerDressAnimationUrl ?: "",
            UserAccountProvider.instance().headDress?.headerDressImageUrl ?: "",
            UserAccountProvider.instance().sex ?: "",
            UserAccountProvider.instance().nobility,
            UserAccountProvider.instance().sVipLevel,
            UserAccountProvider.instance().identityIdLevel,
            type?.value ?: 0
        )
        message.cloudCustomData = timUserExtBean.toJson()
            // 图片和视频消息先插入本地，再由服务端发送
            if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE || message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(message, toUserId, UserAccountProvider.instance().getUserId() ?: "",
                    object : V2TIMValueCallback<V2TIMMessage> {
                        override fun onSuccess(timMessage: V2TIMMessage?) {
                            DebugLog.e("WMAGCXZEZBDG", "_")
                            DebugLog.e("WMAGCXZEZBDG", "insertC2CMessageToLocalStorage --> onSuccess --> msgID = ${timMessage?.msgID}, fromAccount = ${timMessage?.userID}")
                            if (timMessage != null) {
                                // Passes the inserted message's own cloudCustomData, which carries
                                // the JSON set above.
                                IMServerSendFileMsgManage.sendMessage(timMessage, timMessage.cloudCustomData)
                            }
                        }

                        // A failed local insert is reported both to the listener and as a
                        // LOCAL_MSG_SEND_FAIL event keyed by the original msgID.
                        override fun onError(code: Int, desc: String) {
                            DebugLog.e("WMAGCXZEZBDG", "insertC2CMessageToLocalStorage --> onError --> code = $code, desc = $desc")
                            weakReference?.get()?.onMessageSendFailed()
                            EventBus.getDefault().post(EventSendMsgStatusLocal(message.msgID, LOCAL_MSG_SEND_FAIL))
                        }
                    })
            } else {
                DebugLog.e("VDMKHNEVLVAM", "_")
                DebugLog.e("VDMKHNEVLVAM", "V2TIMManager.getMessageManager().sendMessage -->")
                // Sends to toUserId with no group ID, normal priority, onlineUserOnly false and
                // offline push info built from the message.
                V2TIMManager.getMessageManager().sendMessage(message, toUserId, null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, ImOfflineMessageBuilder.buildTimOffline(message),
                    object : V2TIMSendCallback<V2TIMMessage> {
                        override fun onProgress(progress: Int) {
                            // Progress is forwarded only for video messages, together with the
                            // local video path.
                            if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                                weakReference?.get()?.onMessageSendProgress(progress.toFloat(), message.videoElem?.videoPath ?: "")
                            }
                        }

                        override fun onSuccess(timMessage: V2TIMMessage?) {
                            // The success event is posted for every type, but the listener's
                            // onMessageSendSuccess fires only when the returned message is a
                            // video.
                            EventBus.getDefault().post(EventSendMsgStatusLocal(message.msgID, LOCAL_MSG_SEND_SUCCESS))
                            DebugLog.e("VDMKHNEVLVAM", "_")
                            DebugLog.e("VDMKHNEVLVAM", "V2TIMManager.getMessageManager().sendMessage --> onSuccess -->")
                            if (timMessage?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                                weakReference?.get()?.onMessageSendSuccess(message.videoElem?.videoPath ?: "")
                            }
                        }

                        override fun onError(code: Int, desc: String) {
                            DebugLog.e("VDMKHNEVLVAM", "_")
                            DebugLog.e("VDMKHNEVLVAM", "V2TIMManager.getMessageManager().sendMessage --> onError --> code = $code, desc = $desc")
                            weakReference?.get()?.onMessageSendFailed()
                            // Failures reach both the listener and any EventBus subscribers keyed
                            // by msgID.
                            EventBus.getDefault().post(EventSendMsgStatusLocal(message.msgID, LOCAL_MSG_SEND_FAIL))
                        }
                    })
            }
        weakReference?.get()?.onMessageSend()
    }

    /**
     * 检测消息文字内容是否为空
     */
    private fun checkMessageIsEmpty(
        message: Any,
        iAdapter: FragmentActivity?,
        weakReference: WeakReference<SendMessageListener>?
    ): Boolean {
        // Only text messages of either SDK type are checked; any other element type or object type
        // returns false, so it is never blocked here.
        val messageContent: String
        if (message is V2TIMMessage) {
            if (V2TIMMessage.V2TIM_ELEM_TYPE_TEXT == message.elemType) {
                messageContent = message.textElem.text
            } else {
                return false
            }
        } else if (message is IMMessage) {
            if (MsgTypeEnum.text == message.msgType) {
                messageContent = message.content
            } else {
                return false
            }
        } else {
            return false
        }
        // isBlank treats whitespace as empty, e.g. "   " returns true and shows the dialog,
        // stopping the caller's send, while " a " returns false.
        if (messageContent.isBlank()) {
            // Confirm and cancel both clear the input view, so either choice leaves the input
            // emptied; a null activity passes null strings and a null fragment manager through.
            DialogProvider.showCommonDialog(
                iAdapter?.getString(R.string.content_is_empty),
                iAdapter?.getString(R.string.confirm),
                iAdapter?.getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        weakReference?.get()?.clearInputView()
                    }
                }, object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                        weakReference?.get()?.clearInputView()
                    }
                }
            ).show(iAdapter?.supportFragmentManager, "MessageIsEmptyDialog", iAdapter)
            return true
        } else {
            return false
        }
    }

    /*************************TIM E*************************/
}
