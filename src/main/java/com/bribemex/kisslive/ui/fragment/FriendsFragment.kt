/*
 * Shows one paged list of users for the kind chosen by attentionType inside FriendsActivity.
 * Tapping a user either opens their profile or joins their room, or, when the activity's tagCPJump
 * is set, picks that user and returns them. On the first visible call, onSupportVisible wires
 * search and the refresh/load-more listener and then auto-refreshes. refreshData resets rowStart
 * and calls loadData, which fetches a page and hands it to bindData. bindData builds the adapter
 * on a first page and appends on later pages. rowStart and isInit are the shared state: rowStart
 * == 0 marks a first page, and isInit stops the setup from repeating.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventBlackSuccess
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventRefreshFriendsAmount
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespFriendsList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.adapter.FriendsAdapter
import com.bribemex.kisslive.ui.adapter.ShareFriendsListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_friends.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.concurrent.CopyOnWriteArrayList

@Layout(R.layout.fragment_friends)
class FriendsFragment : BaseFragment() {
    /**
     * Offset of the next page, advanced by the raw count the server returned and reset to 0 by
     * refreshData; after two full pages it is 40.
     */
    var rowStart: Int = 0
    var attentionType = "1" //1 好友 2 关注 3 粉丝
    val rows = 20
    /**
     * Holds friendsNum from the last successful response.
     */
    var amount = 0

    override fun initData() {}

    /**
     * Set by the first bindData; until then each onSupportVisible wires the listeners and
     * refreshes again.
     */
    private var isInit = false
    private var adapter: FriendsAdapter? = null
    /**
     * isFirst true replaces the shown list and false appends to it; it returns early when the
     * activity is gone or is not a FriendsActivity.
     */
    fun bindData(data: RespFriendsList?, isFirst: Boolean) {
        if (AppUtil.checkActivityDestroy(activity)) return
        val activity = activity
        if (activity !is FriendsActivity) return
        // Each bound page logs a click behaviour matching the current tab type.
        when (attentionType) {
            "1" -> AppApi.uploadBehavior("我的页面", null, "点击", "friends 好友")
            "2" -> AppApi.uploadBehavior("我的页面", null, "点击", "Following关注")
            "3" -> AppApi.uploadBehavior("我的页面", null, "点击", "Fans粉丝")
        }

        isInit = true
        if (data != null) {
            var mList = data.friendList ?: arrayListOf()
            // In pick mode, except for the tags "shareDomino" and "GiveDress", users already in a
            // CP or multi relation are dropped before display.
            if ((activity as FriendsActivity).tagCPJump.isNotBlank() && (activity as FriendsActivity).tagCPJump != "shareDomino" && (activity as FriendsActivity).tagCPJump != "GiveDress") {
                mList = filterCPAndFriend(data.friendList ?: arrayListOf())
            }
            if (isFirst) {
                if (!CollectionUtil.isEmpty(mList)) {
                    // The adapter is created only once; later first pages go through resetNewData
                    // so listeners and layout are not rebuilt.
                    if (adapter == null) {
                        adapter = FriendsAdapter(mList, (activity as FriendsActivity).tagCPJump)
                        // Search results toggle the empty view, so a search with no match shows
                        // the same empty text as an empty list.
                        adapter!!.searchCallback = object : ShareFriendsListAdapter.SearchCallback {
                            override fun searchResult(isEmpty: Boolean) {
                                if (isEmpty) {
                                    showEmpty()
                                } else {
                                    hideEmpty()
                                }
                            }
                        }
                        adapter?.setOnItemClickListener { _, view, position ->
                            val entity = adapter?.data?.get(position)
                            if (entity != null) {
                                val isShare = (activity as FriendsActivity).tagCPJump.isNotBlank()

                                if (isShare) {
                                    // Pick mode reads the tapped user from the adapter's current
                                    // data. Positions past its end are ignored.
                                    if (adapter?.data.isNullOrEmpty()) {
                                        return@setOnItemClickListener
                                    }
                                    if (position >= (adapter?.data?.size ?: 0)) return@setOnItemClickListener
                                    val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
                                    // Detaches any change listener before checking the box, so
                                    // checking it here runs no handler; the pick then ends through
                                    // finishAndReturn.
                                    checkBox?.setOnCheckedChangeListener(null)
                                    checkBox?.isChecked = true
                                    (activity as FriendsActivity).finishAndReturn(
                                        entity.userId ?: "", entity.nickName
                                            ?: "", entity.headImg ?: "")
                                } else {
                                    // A user who is currently in a room is joined through
                                    // EventJoinRoom instead of opening their profile.
                                    if (entity.inRoomId.isNullOrBlank().not()) {
                                        EventBus.getDefault().post(
                                            EventJoinRoom(
                                                entity.inRoomId,
                                                entity.userId,
                                                entity.headImg ?: ""
                                            )
                                        )
                                        return@setOnItemClickListener
                                    }
                                    Navigator.navToProfile(context, entity.userId)
                                    AppApi.uploadBehavior("消息",
                                        "",
                                        "点击通讯录",
                                        entity.userId)
                                }
                            }

                        }
                        recyclerView?.adapter = adapter
                        recyclerView?.layoutManager =
                            LinearLayoutManager(context,
                                LinearLayoutManager.VERTICAL,
                                false)
                        ViewUtil.setNoFlash(recyclerView)
                    } else {
                        adapter?.resetNewData(mList)
                    }
                    // A non-empty first page re-enables load-more, which an earlier short page may
                    // have turned off.
                    refreshLayout?.setEnableLoadMore(true)
                    hideEmpty()
                } else {
                    // An empty first page only hides the list behind the empty view; an existing
                    // adapter keeps its previous data.
                    showEmpty()
                }
                refreshLayout?.finishRefresh()
            } else {
                // Later pages are appended only when non-empty after filtering.
                if (!CollectionUtil.isEmpty(mList)) adapter?.addData(mList)
                refreshLayout?.finishLoadMore()
                // mList may be filtered, so the raw server count decides whether more pages
                // remain.
                if ((data.friendList?.size ?: 0) < rows) refreshLayout?.setEnableLoadMore(false)
            }
        } else {
            // A null response shows the empty view only for a first page.
            if (isFirst) showEmpty()
            // Both indicators are finished because a null response may answer either a refresh or
            // a load-more.
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
        }
    }

    /**
     * Copies the list into a CopyOnWriteArrayList, whose iterators walk a snapshot, so entries can
     * be removed inside the loops without a ConcurrentModificationException. It removes every user
     * whose userId matches an entry in cpRelationInfo or multiRelationList: [A, B, C] with B in a
     * CP relation becomes [A, C]. When relationInfo is null, the unchanged copy is returned.
     */
    private fun filterCPAndFriend(mList: List<UserEntity>): List<UserEntity> {
        val allList = CopyOnWriteArrayList<UserEntity>()
        allList.addAll(mList)
        CommonInfoProvider.relationInfo?.apply {
            if (cpRelationInfo.isNotEmpty()) {
                for (cpInfo in cpRelationInfo) {
                    for (friendInfo in allList) {
                        if (cpInfo.userId == friendInfo.userId) {
                            allList.remove(friendInfo)
                        }
                    }
                }
            }
            CommonInfoProvider.relationInfo.multiRelationList.apply {
                if (isNotEmpty()) {
                    for (cpInfo in this) {
                        for (friendInfo in allList) {
                            if (cpInfo.userId == friendInfo.userId) {
                                allList.remove(friendInfo)
                            }
                        }
                    }
                }
            }
        }
        return allList
    }

    fun hideEmpty() {
        emptyLay?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    override fun initView(view: View?) {
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun loadData() {
        // Requests rows users starting at rowStart; AutoDispose ties the subscription to this
        // fragment's lifecycle so it is disposed with it.
        UserApi.getFriendsList(attentionType, rowStart, rows).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespFriendsList>() {
                override fun onSuccess(data: RespFriendsList?) {
                    // isFirst is taken before rowStart advances: the first call sees 0, then moves
                    // to 20 after a full page.
                    bindData(data, rowStart == 0)
                    rowStart += (data?.friendList?.size ?: 0)
                    if (data != null) {
                        // The count is posted with attentionType so listeners can tell which tab
                        // it belongs to.
                        amount = data.friendsNum
                        EventBus.getDefault()
                            .post(EventRefreshFriendsAmount(data.friendsNum, attentionType))
                    }
                }

                // On failure rowStart stays unchanged, so the next load-more or refresh asks for
                // the same page again.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * A successful block triggers autoRefresh, which through the refresh listener reloads from
     * offset 0.
     */
    @Subscribe
    fun onEvent(event: EventBlackSuccess) {
        refreshLayout?.autoRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Setup runs only until the first data arrives.
        if (!isInit) {
            searchView?.getEditText()?.hint = resources.getString(R.string.search)
            searchView?.setOnSearchListener(object : SearchView.OnSearchListener {
                override fun onSearch(key: String?) {
                    adapter?.search(key)
                }
            })
            refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadData()
                }

            })
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * Resetting the offset first makes the coming response count as a first page.
     */
    fun refreshData() {
        rowStart = 0
        loadData()
    }

    fun showEmpty() {
        emptyLay?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        // Any attentionType other than "1" or "2" gets the fans text.
        emptyTv?.text =
            if (attentionType == "1") {
                resources.getString(R.string.friends_list_empty)
            } else if (attentionType == "2") {
                resources.getString(R.string.following_list_empty)
            } else {
                resources.getString(R.string.fans_list_empty)
            }
    }
}
