/*
 * One item list is shared by the adapter and the click handlers, and loadRecentContacts refills it
 * in place from RecentManager. New messages arrive through the IM in use, TIM's advanced listener
 * or NIM's receive observer. EventBus events for deleted NIM rows, finished NIM history queries
 * and cleared chat records also refresh or trim the list. initView registers these listeners and
 * onDestroy removes them. When a RecentContactsCallback is set, it takes each tap, avatar tap and
 * long press and is told of each load and the total unread count.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventClearChatRecord
import com.bribemex.kisslive.im.manager.IMDeleteRecentContactEvent
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.im.nim_historical_msg_migration.NIMHistoricalMsgMigrationManage
import com.bribemex.kisslive.im.nim_historical_msg_migration.QueryNIMRecentContactsCompletedEvent
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RecentConstanctEneity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.recent.adapter.TAdapter
import com.bribemex.kisslive.nim.recent.listener.RecentContactsCallback
import com.bribemex.kisslive.nim.recent.listener.TAdapterDelegate
import com.bribemex.kisslive.nim.recent.viewholder.CommonRecentViewHolder
import com.bribemex.kisslive.nim.recent.viewholder.TViewHolder
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The message tab: the one-to-one conversations with their last message and unread count, loaded
 * again whenever a message arrives or the tab comes back into view. A tap opens the conversation,
 * unless a callback takes the taps (the message dialog of a room).
 */
@Layout(R.layout.fragment_tab_message)
class TabMessageFragment : BaseFragment() {

    /**
     * The adapter is given this very list object, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private val items = ArrayList<RecentConstanctEneity>()
    private var adapter: TAdapter<RecentConstanctEneity>? = null
    private var callback: RecentContactsCallback? = null

    private val timMessageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            // Group messages are ignored; only a message with no group ID reloads the list.
            if (msg.groupID.isNullOrEmpty()) {
                loadRecentContacts()
            }
        }
    }

    /**
     * Any batch of NIM messages, of any kind, reloads the whole list.
     */
    private val nimMessageObserver = Observer<List<IMMessage>> { loadRecentContacts() }

    fun setCallback(callback: RecentContactsCallback?) {
        this.callback = callback
    }

    override fun initView(view: View?) {
        // The isRegistered check stops a second initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The main screen's tab keeps the status bar's height free; the room's message dialog does not.
        if (callback == null) view?.findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        // Without the RecyclerView nothing is set up and no observers are registered, so adapter
        // stays null and every load result is dropped.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recentRv) ?: return
        // delegate is declared further down but is set during construction, before initView can
        // run, so it is not null here.
        adapter = object : TAdapter<RecentConstanctEneity>(requireContext(), items, delegate) {}
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        registerObservers(true)
        loadRecentContacts()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Every return to view reloads, so unread counts changed on other screens show up.
        loadRecentContacts()
    }

    override fun onDestroy() {
        super.onDestroy()
        registerObservers(false)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun registerObservers(register: Boolean) {
        // IMManager.isTIM() is checked on each call, so registering and removing both use
        // whichever IM is active at that moment.
        if (IMManager.isTIM()) {
            if (register) {
                V2TIMManager.getMessageManager().addAdvancedMsgListener(timMessageListener)
            } else {
                V2TIMManager.getMessageManager().removeAdvancedMsgListener(timMessageListener)
            }
        } else {
            NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(nimMessageObserver, register)
        }
    }

    private fun loadRecentContacts() {
        RecentManager.loadRecentContacts("TabMessageFragment") { list ->
            if (adapter == null) {
                return@loadRecentContacts
            }
            items.clear()
            items.addAll(list)
            adapter?.notifyDataSetChanged()
            callback?.onRecentContactsLoaded()
            // The callback gets the sum over all rows; for example, rows with 2, 0 and 5 unread
            // report 7.
            callback?.onUnreadCountChange(list.sumOf { it.unreadCount })
        }
    }

    private val delegate = object : TAdapterDelegate {
        override fun getItemType(position: Int): Int = 0

        override fun viewHolderAtItemType(itemType: Int, parent: ViewGroup): TViewHolder {
            val holder = CommonRecentViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_recent_contact, parent, false)
            )
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time, and getOrNull turns NO_POSITION (-1), or
                // a row removed since binding, into no action.
                items.getOrNull(holder.adapterPosition)?.let { onItemClick(it) }
            }
            holder.itemView.findViewById<View>(R.id.recent_avatar).setOnClickListener {
                items.getOrNull(holder.adapterPosition)?.let { onAvatarClick(it) }
            }
            holder.itemView.setOnLongClickListener {
                items.getOrNull(holder.adapterPosition)?.let { onLongItemClick(it) }
                // Returning true consumes the long press, so it is not also handled as a tap.
                true
            }
            return holder
        }

        override fun getViewTypeCount(): Int = 1

        override fun enabled(position: Int): Boolean = true
    }

    private fun onItemClick(recent: RecentConstanctEneity) {
        // When a callback is set it takes the tap, and the default navigation below is skipped.
        callback?.let {
            it.onItemClick(recent)
            return
        }
        // A row with no contact ID does nothing.
        val account = recent.contactId ?: return
        // The service accounts have their own screens, as a tapped notification opens them.
        when (account) {
            "10009901", "10009902" -> Navigator.navToSystemNotice(context, account)
            "10009905" -> {
                // These two accounts clear their unread count before their screen opens; the two
                // accounts above do not.
                RecentManager.cleanRecentUnRead(account)
                Navigator.navToFriendsRequestsActivity(context)
            }
            "10009906" -> {
                RecentManager.cleanRecentUnRead(account)
                Navigator.navToDynamicMessageActivity(context)
            }
            else -> Navigator.navToP2PMessage(context, account)
        }
    }

    private fun onAvatarClick(recent: RecentConstanctEneity) {
        callback?.let {
            it.onAvatarClick(recent)
            return
        }
        // Without a callback, an avatar tap acts like a tap on the row.
        onItemClick(recent)
    }

    private fun onLongItemClick(recent: RecentConstanctEneity) {
        callback?.let {
            it.onLongItemClick(recent)
            return
        }
        DialogProvider.showCommonDialog(
            getString(R.string.delete), getString(R.string.confirm), getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    deleteRecent(recent)
                }
            }, null
        ).show(childFragmentManager, "DeleteRecentDialog", activity)
    }

    /**
     * A NIM history row (listed while TIM is in use) is removed from the NIM database, which
     * answers with IMDeleteRecentContactEvent; any other row is removed from the IM in use.
     */
    private fun deleteRecent(recent: RecentConstanctEneity) {
        // Both conditions are needed: a NIM row while NIM itself is the active IM is deleted
        // through RecentManager like any other row.
        if (recent.isNIM && IMManager.isTIM()) {
            NIMHistoricalMsgMigrationManage.deleteRecordFromRecentContactList(recent)
        } else {
            RecentManager.deleteRecent(recent.contactId ?: "")
            // The row is removed locally at once, without waiting for a confirming event.
            items.remove(recent)
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: IMDeleteRecentContactEvent) {
        // Only NIM rows with that user ID are removed, so a TIM conversation with the same user ID
        // stays.
        items.removeAll { it.userId == event.recentContact.userId && it.isNIM }
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: QueryNIMRecentContactsCompletedEvent) {
        // Finishing the NIM history query only triggers a full reload, which brings the migrated
        // rows in.
        loadRecentContacts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventClearChatRecord) {
        loadRecentContacts()
    }
}
