package com.bribemex.kisslive.im.manager

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventMsgNum
import com.bribemex.kisslive.im.nim_historical_msg_migration.NIMHistoricalMsgMigrationManage
import com.bribemex.kisslive.model.RecentConstanctEneity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.greenrobot.eventbus.EventBus

/**
 * The one-to-one conversation list of the IM in use: loading it with the total unread count,
 * marking a conversation read and deleting one. Every load posts the total as EventMsgNum (the
 * message tab's badge) and through CommonInfoProvider.setUnreadP2PCount (the room's message
 * button).
 */
object RecentManager {

    /** A TIM one-to-one conversation id is this prefix and the user id. */
    private const val C2C_CONVERSATION_PREFIX = IMManager.IM_C2C_PREFIX + "_"

    /**
     * Marks the conversation with account as read. With updateUnreadCount the list is reloaded
     * afterwards, so the badges show the new total at once; a screen that reloads by itself passes
     * false.
     */
    fun cleanRecentUnRead(account: String, updateUnreadCount: Boolean = true) {
        if (account.isEmpty()) {
            return
        }
        if (IMManager.isTIM()) {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(account, object : V2TIMCallback {
                override fun onSuccess() {
                    if (updateUnreadCount) {
                        loadRecentContacts("cleanRecentUnRead", null)
                    }
                }

                override fun onError(code: Int, desc: String) {
                }
            })
        } else {
            NIMClient.getService(MsgService::class.java).clearUnreadCount(account, SessionTypeEnum.P2P)
            if (updateUnreadCount) {
                loadRecentContacts("cleanRecentUnRead", null)
            }
        }
    }

    /**
     * id is a user id or a TIM conversation id ("c2c_" + user id); both name the same conversation.
     */
    fun deleteRecent(id: String) {
        val userId = id.removePrefix(C2C_CONVERSATION_PREFIX)
        if (userId.isEmpty()) {
            return
        }
        if (IMManager.isTIM()) {
            V2TIMManager.getConversationManager().deleteConversation(C2C_CONVERSATION_PREFIX + userId, object : V2TIMCallback {
                override fun onSuccess() {
                    loadRecentContacts("deleteRecent", null)
                }

                override fun onError(code: Int, desc: String) {
                }
            })
        } else {
            NIMClient.getService(MsgService::class.java).deleteRecentContact2(userId, SessionTypeEnum.P2P)
            loadRecentContacts("deleteRecent", null)
        }
    }

    /**
     * Loads the conversations, the fixed service accounts first (RecentConstanctEneity.getTag),
     * then the newest first. With TIM the NIM history contacts that TIM does not hold yet are
     * listed after them.
     */
    fun loadRecentContacts(from: String, callback: ((List<RecentConstanctEneity>) -> Unit)?) {
        if (IMManager.isTIM()) {
            V2TIMManager.getConversationManager().getConversationList(0, Int.MAX_VALUE, object : V2TIMValueCallback<V2TIMConversationResult> {
                override fun onSuccess(result: V2TIMConversationResult?) {
                    val list = result?.getConversationList()?.filterNotNull()?.map { RecentConstanctEneity.transformEntity(it) }?.toMutableList() ?: mutableListOf()
                    NIMHistoricalMsgMigrationManage.localRecentContacts.forEach { history ->
                        if (list.none { it.userId == history.userId }) {
                            list.add(history)
                        }
                    }
                    onLoaded(from, list, callback)
                }

                override fun onError(code: Int, desc: String) {
                }
            })
        } else {
            NIMClient.getService(MsgService::class.java).queryRecentContacts()
                .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                    override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                        if (code != 200) {
                            return
                        }
                        val list = result.orEmpty().filter { it.sessionType == SessionTypeEnum.P2P }
                            .map { RecentConstanctEneity.transformEntity(it) }.toMutableList()
                        onLoaded(from, list, callback)
                    }
                })
        }
    }

    private fun onLoaded(from: String, list: MutableList<RecentConstanctEneity>, callback: ((List<RecentConstanctEneity>) -> Unit)?) {
        list.sortWith(compareByDescending<RecentConstanctEneity> { it.tag }.thenByDescending { it.orderKey })
        val unread = list.sumOf { it.unreadCount }
        EventBus.getDefault().post(EventMsgNum("RecentManager : $from", unread))
        CommonInfoProvider.setUnreadP2PCount(unread)
        callback?.invoke(list)
    }
}
