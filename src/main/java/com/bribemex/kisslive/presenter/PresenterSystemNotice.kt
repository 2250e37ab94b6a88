/*
 * Loads the system notice history in pages of ten and wraps each message in a SystemNoticeEntity.
 * Messages come from Tencent IM when IMManager.isTIM() is true and from NetEase IM otherwise. Each
 * backend keeps its own anchor, firstEmptyMessageTIM or firstEmptyMessage, which advances after
 * every non-empty page. Both paths feed onLoadMsgSuccess, which sorts the notices newest first,
 * hands them to the view and advances offset. initMessage sets the account and resets both
 * anchors, so it must run before loadData, and onRefresh calls it again before reloading.
 */
package com.bribemex.kisslive.presenter

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.SystemNoticeEntity
import com.bribemex.kisslive.presenter.view.ViewSystemNotice
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.toJson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

class PresenterSystemNotice {

    private var mRootView: ViewSystemNotice? = null
    private var limit = 10
    private var offset = 0
    private var account: String? = null
    private var firstEmptyMessage: IMMessage? = null
    /**
     * The Tencent paging anchor; null means the query starts from the latest message.
     */
    private var firstEmptyMessageTIM: V2TIMMessage? = null

    fun attachToView(rootView: ViewSystemNotice) {
        this.mRootView = rootView
    }

    fun initMessage(account: String) {
        this.account = account
        offset = 0
        // The NetEase anchor is an empty message stamped with the current time, so its query
        // starts from the newest stored message.
        firstEmptyMessage = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, System.currentTimeMillis())
        // Cleared so that the Tencent query also restarts from the newest message.
        firstEmptyMessageTIM = null
    }

    fun loadData() {
        if (IMManager.isTIM()) {
            // The account is the C2C peer whose history is read, with at most limit messages older
            // than the anchor.
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(account, limit, firstEmptyMessageTIM, object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(msgList: List<V2TIMMessage>) {
                    DebugLog.e("SBRGYUZHNCOXFDNR", "_")
                    DebugLog.e("SBRGYUZHNCOXFDNR", "_")
                    DebugLog.e("SBRGYUZHNCOXFDNR", "读取本地系统通知消息成功 --> size = ${msgList.size}")

                    val systemNoticeList = ArrayList<SystemNoticeEntity>()

                    if (msgList.isNotEmpty()) {
                        // The last element becomes the Tencent anchor for the next page, while the
                        // NetEase branch uses element 0 instead.
                        firstEmptyMessageTIM = msgList[msgList.size - 1]

                        DebugLog.e("SBRGYUZHNCOXFDNR", "_")

                        for (val_msg in msgList) {
                            // 转实体
                            val simpleSystemNotice = SystemNoticeEntity(val_msg)

                            // Notices whose remote extension carries an "imageUrlList" key get the
                            // multi-item list type, and all others get the single type.
                            if (simpleSystemNotice.remoteExtension.containsKey("imageUrlList")) {
                                simpleSystemNotice.type = SystemNoticeEntity.SYSTEMNOTICE_LIST_TYPE_MORE
                            } else {
                                simpleSystemNotice.type = SystemNoticeEntity.SYSTEMNOTICE_LIST_TYPE_ONE
                            }
                            systemNoticeList.add(simpleSystemNotice)

                            // cloudCustomData is converted to JSON only when logging is on, so the
                            // conversion is skipped otherwise.
                            if (DebugLog.logIsOpen) {
                                DebugLog.e("SBRGYUZHNCOXFDNR", "--> ${val_msg.cloudCustomData.toJson()}")
                            }
                        }
                    }
                    onLoadMsgSuccess(systemNoticeList)
                }

                // Errors are not passed on, so the view gets no callback and offset and the anchor
                // stay unchanged for the next loadData.
                override fun onError(code: Int, desc: String) {

                }
            })
        } else {
            val messages = NIMClient.getService(MsgService::class.java).queryMessageListEx(firstEmptyMessage, QueryDirectionEnum.QUERY_OLD, limit, true)
            messages.setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(messages: List<IMMessage>?) {
                    val systemNoticeList = ArrayList<SystemNoticeEntity>()

                    if (!messages.isNullOrEmpty()) {
                        // Element 0 of the NetEase result becomes the next anchor, taken before
                        // the sort in onLoadMsgSuccess.
                        firstEmptyMessage = messages[0]

                        for (message in messages) {
                            // 转实体
                            val simpleSystemNotice = SystemNoticeEntity(message)
                            systemNoticeList.add(simpleSystemNotice)
                        }
                    }
                    // An empty list still goes through onLoadMsgSuccess, which turns it into retry
                    // or end of list.
                    onLoadMsgSuccess(systemNoticeList)
                }

                override fun onFailed(code: Int) {
                }

                override fun onException(exception: Throwable?) {
                }
            })
        }
    }

    /**
     * Shared by both backends. An empty result shows retry on the first page and means the end of
     * the list on later pages. A non-empty result is sorted in place and handed to the view.
     */
    private fun onLoadMsgSuccess(messages: ArrayList<SystemNoticeEntity>) {
        if (CollectionUtil.isEmpty(messages)) {
            if (offset == 0) {
                mRootView?.showRetry()
            } else {
                mRootView?.loadAllResources()
            }
            return
        }
        mRootView?.hideRetry()
        val customMessage = messages
        // Sorts in place, newest first; for example, times 5, 9, 7 become 9, 7, 5.
        customMessage.sortWith(Comparator { msg1, msg2 ->
            when {
                msg1.time - msg2.time > 0 -> -1
                msg1.time - msg2.time < 0 -> 1
                else -> 0
            }
        })
        // The second argument is true only for the first page since the last reset.
        mRootView?.loadHistoryMsg(customMessage, offset == 0)
        // For example, 4 notices with a limit of 10 tells the view that nothing older remains.
        if (customMessage.size < limit) {
            mRootView?.loadAllResources()
        }
        // Advanced only after a non-empty page, so empty or failed loads leave the page count
        // unchanged.
        offset++
    }

    fun onPause() {
    }

    fun onResume() {
    }

    fun onRefresh() {
        // When no account has been set, the anchors are not reset and the Tencent query runs with
        // a null account.
        account?.let {
            initMessage(it)
        }
        loadData()
    }

    fun onDestroy() {
    }
}
