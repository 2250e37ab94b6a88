/*
 * Shows one page-by-page list of users, chosen by attentionType, that UserApi.getFriendsList
 * returns 20 rows at a time. Wiring happens on the first visibility in onSupportVisible, whose
 * autoRefresh leads to refreshData, then loadData, then bindData. rowStart is the shared paging
 * cursor: loadData reads it, and each success moves it forward after bindData has run. The first
 * page builds or resets the FansAdapter and later pages append to it. A click either returns the
 * picked user to FriendsActivity in a CP pick flow, or else joins the user's room or opens their
 * profile, while the follow button goes through doAttention.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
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
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.FansAdapter
import com.bribemex.kisslive.ui.adapter.ShareFriendsListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.ui.widget.SearchViewNew
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.ViewUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

@Layout(R.layout.fragment_friends)
class FansFragment : BaseFragment() {

    /**
     * Set true once bindData gets past its guard. Until then each onSupportVisible wires the
     * listeners again and auto-refreshes, so a failed or null first load is retried on the next
     * visibility.
     */
    private var isInit = false
    /**
     * Offset of the next page. It is reset to 0 by refreshData and moved forward in loadData's
     * onSuccess by the number of rows returned, unfiltered. For example, two full pages leave it
     * at 40.
     */
    var rowStart = 0
    var amount = 0
    private var adapter: FansAdapter? = null
    /**
     * Sent with each list request and with EventRefreshFriendsAmount. It also picks the empty text
     * in showEmpty: "1", "2", or any other value.
     */
    var attentionType: String = "1"
    /**
     * Page size. A page that returns fewer rows than this turns load-more off.
     */
    val rows = 20

    // Drops users who already appear in the current user's CP or multi relations.
    private fun filterCPAndFriend(list: List<UserEntity>): List<UserEntity> {
        // A copy-on-write list lets the loops below remove items while they iterate over it,
        // because each iterator walks a snapshot. The caller's list is left as it is, and every
        // user that matches a relation is removed.
        val friendsList = CopyOnWriteArrayList<UserEntity>()
        friendsList.addAll(list)
        var relationInfos = CommonInfoProvider.relationInfo
        relationInfos?.let { command ->
            command.cpRelationInfo.takeIf { it.isNotEmpty() }?.run {
                for (cpRelationInfo in this) {
                    for (itemFriend in friendsList) {
                        if (cpRelationInfo.userId == itemFriend.userId) {
                            friendsList.remove(itemFriend)
                        }
                    }
                }
            }
            command.multiRelationList.takeIf { it.isNotEmpty() }?.run {
                for (multiRelationInfo in this) {
                    for (itemFriend in friendsList) {
                        if (multiRelationInfo.userId == itemFriend.userId) {
                            friendsList.remove(itemFriend)
                        }
                    }
                }
            }
        }
        return friendsList
    }

    fun bindData(friends: RespFriendsList?, isInit: Boolean) {
        // On a null response, a destroyed activity or a host that is not FriendsActivity, the
        // loading indicators stop and nothing else runs; the empty state is shown unless a null
        // response comes for a later page. Everything below casts activity to FriendsActivity.
        if (null == friends || AppUtil.checkActivityDestroy(activity) || activity !is FriendsActivity) {
            if (isInit || null != friends) showEmpty()
            finishLoading()
            return
        }
        // A null friendList counts as an empty page.
        val res = friends.friendList ?: ArrayList()

        // Filtering applies only when tagCPJump is non-blank and is neither "shareDomino" nor
        // "GiveDress". In every other case the page is shown as returned.
        var cpFriendsList = res
        if (!(activity as FriendsActivity).tagCPJump.isNullOrBlank() && (activity as FriendsActivity).tagCPJump != "shareDomino" && (activity as FriendsActivity).tagCPJump != "GiveDress") {
            cpFriendsList = filterCPAndFriend(friends.friendList?:ArrayList())
        }
        // This sets the field. The parameter isInit below means "this is the first page".
        this.isInit = true
        if (isInit) {
            if (!CollectionUtil.isEmpty(cpFriendsList)) {
                // The adapter and its listeners are created once. Later refreshes only swap the
                // data through resetNewData.
                if (adapter == null) {
                    adapter = FansAdapter(cpFriendsList, (activity as FriendsActivity).tagCPJump)
                    // A local search result toggles between the empty view and the list, without a
                    // network call.
                    adapter!!.searchCallback = object : ShareFriendsListAdapter.SearchCallback {
                        override fun searchResult(empty: Boolean) {
                            if (empty) {
                                showEmpty()
                            } else {
                                hideEmpty()
                            }
                        }
                    }
                    adapter!!.setOnItemClickListener { _, view, position ->
                        val bean = adapter?.data?.get(position) ?: return@setOnItemClickListener
                        if (!(activity as FriendsActivity).tagCPJump.isNullOrBlank()) {
                            // In a CP pick flow the chosen friend is handed back to the activity.
                            if (adapter?.data?.let { position < it.size } == true) {
                                // The checked listener is cleared first so that ticking the box
                                // here does not set off the box's own handler before the activity
                                // finishes.
                                view?.findViewById<CheckBox>(R.id.checkBox)?.run {
                                    this.setOnCheckedChangeListener(null)
                                    this.isChecked = true
                                }
                                (activity as FriendsActivity).finishAndReturn(bean.userId?:"",bean.nickName?:"",bean.headImg?:"")
                            }
                        } else {
                            // A user who is in a room is joined through an EventJoinRoom event.
                            // Otherwise their profile opens and the click is logged.
                            if (!bean.inRoomId.isNullOrBlank()) {
                                EventBus.getDefault().post(EventJoinRoom(bean.inRoomId, bean.userId, bean.headImg?:""))
                            } else {
                                Navigator.navToProfile(context, bean.userId)
                                AppApi.uploadBehavior("消息", "", "点击通讯录",bean.userId)
                            }
                        }
                    }
                    adapter?.listener = object : FansAdapter.FollowListener {
                        override fun onClickFollow(toUserId: String, position: Int) {
                            doAttention(toUserId, position)
                        }
                    }
                    // The RecyclerView is set up only when the adapter is first created.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                } else {
                    adapter!!.resetNewData(cpFriendsList)
                }
                // Load-more is turned back on for every non-empty first page, because an earlier
                // short page may have turned it off.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                hideEmpty()
            } else {
                // An empty first page shows the empty state. The adapter keeps whatever data it
                // already had, but the list is hidden.
                showEmpty()
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {

            if (!CollectionUtil.isEmpty(cpFriendsList)) {
                adapter?.addData(cpFriendsList)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            // This compares the unfiltered count. For example, 20 returned and 3 filtered out adds
            // 17 rows but keeps load-more on.
            if (res.size < rows) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
            }
        }
    }

    override fun initView(view: View?) {
        // The guard stops a second registration, which EventBus rejects with an exception. The
        // pairing unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initData() {
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Listeners are wired only until the first successful bind.
        if (!isInit) {
            requireView().findViewById<SearchViewNew>(R.id.searchView)?.getEditText()?.hint = resources.getString(R.string.search)
            requireView().findViewById<SearchViewNew>(R.id.searchView)?.setOnSearchListener(object : SearchView.OnSearchListener {
                override fun onSearch(search: String?) {
                    adapter?.search(search)
                }
            })
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadData()
                }
            })
            // This starts the refresh animation and calls onRefresh, which reloads from offset 0.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

    fun refreshData() {
        rowStart = 0
        loadData()
    }

    /**
     * Requests the page at the current rowStart. AutoDispose ends the subscription with the
     * fragment's lifecycle, so callbacks do not reach a dead fragment.
     */
    fun loadData() {
        UserApi.getFriendsList(attentionType, rowStart, rows)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespFriendsList?>() {
                override fun onSuccess(list: RespFriendsList?) {
                    // rowStart is still unchanged here, so 0 marks the first page. For example, a
                    // first page of 20 calls bindData(list, true) and then sets rowStart to 20 for
                    // the next load-more.
                    bindData(list, rowStart == 0)
                    rowStart += list?.friendList?.size ?: 0
                    if (list != null) {
                        // The total count from the server is broadcast together with the list
                        // type.
                        amount = list.friendsNum
                        EventBus.getDefault().post(EventRefreshFriendsAmount(amount, attentionType))
                    }
                }

                override fun onApiError(errorCode: Int, errorMessage: String?, tag: Any?) {
                    errorMessage.toast()
                    finishLoading()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    finishLoading()
                }
            })
    }


    /**
     * view? is used instead of requireView, so this does nothing once the view is gone. Both
     * refresh and load-more are stopped, because either one may be running.
     */
    private fun finishLoading() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
            finishLoadMore()
        }
    }

    @Subscribe
    fun onEvent(event: EventBlackSuccess) {
        // A successful blacklist action reloads the list from the start.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    /**
     * Follows toUserId, then marks the row at position as followed. That position was captured at
     * click time, and the loading dialog assumes the host is a BaseActivity.
     */
    fun doAttention(toUserId: String, position: Int) {
        if (activity != null) {
            (activity as BaseActivity).showLoadingDialog()
        }
        UserApi.doAttention(toUserId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(value: Any) {
                    // Other screens learn about the new follow state through this event, with "1"
                    // as the status.
                    EventBus.getDefault().post(EventAttentionStatus(toUserId,"1"))
                    (activity?.resources?.getString(R.string.do_follow)).toast()
                    if (activity != null) {
                        (activity as BaseActivity).dismissLoadingDialog()
                    }
                    // The row is updated in place and redrawn, with no reload of the list.
                    adapter?.data?.get(position)?.isAttention = "1"
                    adapter?.notifyItemChanged(position)
                }

                override fun onApiError(errorCode: Int, message: String, tag: Any?) {
                    // An API failure is shown in a confirm dialog, not a toast.
                    DialogProvider.showCommonDialog(message, resources.getString(R.string.confirm))
                        .show(childFragmentManager, "DoAttentionFailedDialog", activity)
                    if (activity != null) {
                        (activity as BaseActivity).dismissLoadingDialog()
                    }
                }

                override fun onNetError(message: String) {
                    R.string.net_error.toast()
                    if (activity != null) {
                        (activity as BaseActivity).dismissLoadingDialog()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initView, so events stop reaching a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun hideEmpty() {
        // Hides the empty view and shows the list. Both views are looked up by id each time.
        requireView().findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
    }

    fun showEmpty() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        // Type "1" gets the friends text, "2" the following text, and any other type the fans
        // text.
        requireView().findViewById<TextView>(R.id.emptyTv)?.text =
            when (attentionType) {
                "1" -> resources.getString(R.string.friends_list_empty)
                "2" -> resources.getString(R.string.following_list_empty)
                else -> resources.getString(R.string.fans_list_empty)
            }
    }
}
