/*
 * Pages backward through the locally stored P2P history with one account, using the NetEase IM
 * SDK, ten messages per call. initMessage must run before loadData because it sets the account and
 * an empty anchor message stamped with the current time. Each successful page moves the anchor to
 * the first message returned, so the next call continues from there. offset counts the pages
 * loaded since the last reset. It decides whether an empty or failed result shows retry or marks
 * the history as complete, and whether the view treats a page as the first one.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.presenter.view.ViewSocialMessage
import com.bribemex.kisslive.util.CollectionUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class PresenterSocialMessage {

    private var mRootView: ViewSocialMessage? = null
    /**
     * Page size: a page holding fewer messages than this means no older messages remain.
     */
    private var limit = 10
    private var offset = 0
    private var account: String? = null
    private var firstEmptyMessage: IMMessage? = null

    fun attachToView(rootView: ViewSocialMessage) {
        this.mRootView = rootView
    }

    fun initMessage(account: String) {
        this.account = account
        offset = 0
        // An empty message stamped with the current time acts as the query anchor, so the first
        // page starts from the newest stored message.
        firstEmptyMessage = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, System.currentTimeMillis())
    }

    fun loadData() {
        // QUERY_OLD reads messages older than the anchor, at most limit of them.
        val messages = NIMClient.getService(MsgService::class.java).queryMessageListEx(firstEmptyMessage, QueryDirectionEnum.QUERY_OLD, limit, true)
        messages.setCallback(object : RequestCallback<List<IMMessage>> {
            override fun onSuccess(messages: List<IMMessage>?) {
                if (CollectionUtil.isEmpty(messages)) {
                    if (offset == 0) {
                        mRootView?.showRetry()
                    } else {
                        mRootView?.loadAllResources()
                    }
                    return
                }
                mRootView?.hideRetry()
                // The next anchor is element 0 of the list as returned, taken before the local
                // sort below.
                messages?.let { firstEmptyMessage = it[0] }
                val customMessage = if (null != messages) ArrayList<IMMessage>(messages) else ArrayList<IMMessage>()
                // Sorts newest first; for example, times 300, 100, 200 become 300, 200, 100.
                customMessage.sortWith(Comparator { msg1, msg2 ->
                    when {
                        msg1.time - msg2.time > 0 -> -1
                        msg1.time - msg2.time < 0 -> 1
                        else -> 0
                    }
                })
                // The second argument is true only for the first page since the last reset.
                mRootView?.loadHistoryMsg(customMessage, offset == 0)
                // For example, 7 messages with a limit of 10 tells the view that everything is
                // loaded, and offset still advances.
                if (customMessage.size < limit) {
                    mRootView?.loadAllResources()
                }
                offset++
            }

            override fun onFailed(code: Int) {
                // A failure on the first page shows retry, while on later pages it is shown as the
                // end of the history.
                if (offset == 0) mRootView?.showRetry() else mRootView?.loadAllResources()
            }

            override fun onException(exception: Throwable?) {
                if (offset == 0) mRootView?.showRetry() else mRootView?.loadAllResources()
            }
        })
    }

    fun onPause() {
    }

    fun onResume() {
    }

    fun onRefresh() {
        // When no account has been set, loadData runs with whatever anchor is already held.
        account?.let {
            initMessage(it)
        }
        loadData()
    }

    /**
     * Only resets paging and reloads; no messages are deleted here.
     */
    fun clearHistory() {
        onRefresh()
    }

    fun onDestroy() {
        // Detaches the view so that later callbacks reaching mRootView do nothing.
        mRootView = null
    }
}
