/*
 * Shows a chat room's club member list, with paging, a server-side search and a per-row delete
 * action. A refresh resets the page offset and takes a new timestamp. Each load then asks
 * ChatRoomApi for one page, and bindData either replaces the list (first page or search) or
 * appends to it. The fields rowStart, currentTimeMills, clubAmount and maxClubAmount are shared by
 * the network callbacks, bindData and removeMember. The fragment registers with EventBus in
 * initView and unregisters in onDestroy; while registered, it hides the keyboard when the room
 * info page changes.
 */
package com.bribemex.kisslive.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventBusRoomInfoPageChanged
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomClubMemberList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.ui.adapter.RoomClubMemberListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.fragment_room_club_member.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.max

@Layout(R.layout.fragment_room_club_member)
class RoomClubMemberFragment : BaseFragment() {

    /**
     * Offset of the next page to request. It grows by the size of each page received, so after two
     * full pages of 20 it is 40. refreshData sets it back to 0, and a value of 0 makes onSuccess
     * treat the response as a refresh rather than an append.
     */
    var rowStart = 0
    val rows = 20

    /**
     * Set once per refresh and sent with every page request until the next refresh, so all pages
     * of one listing carry the same timestamp.
     */
    var currentTimeMills = 0L
    /**
     * Kept as the strings the server returned; removeMember parses clubAmount as an Int to
     * decrement it.
     */
    var clubAmount = ""
    var maxClubAmount = ""
    var adapter: RoomClubMemberListAdapter? = null

    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        searchView?.setHint(resources.getString(R.string.search_id_or_name))
        searchView?.setImage(R.mipmap.room_info_search_icon)
        searchView?.setClearButtonImg(R.mipmap.room_info_search_clear_icon)
        searchView?.setBg(R.drawable.shpe_room_info_member_serach_bg)
        searchView?.setSearchTextColor(R.color.white)
        // the hint and Clear read on the page's dark ground, as the text does
        searchView?.getEditText()?.setHintTextColor(resources.getColor(R.color.white70))
        searchView?.findViewById<Button>(R.id.del)?.setTextColor(resources.getColor(R.color.white))
        searchView?.realtimeSearch = false
        searchView?.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun onSearch(s: String?) {
                // A blank query falls back to the normal paged listing instead of searching.
                if (s == null || s.isBlank()) {
                    refreshData()
                } else {
                    query(s)
                    AppApi.uploadBehavior(
                        "聊天室信息",
                        null,
                        "点击",
                        "搜索"
                    )
                }
            }
        })
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing the text first means a pull always returns to the unfiltered list
                // rather than leaving a query in the box that no longer matches what is shown.
                searchView?.clearText()
                refreshData()
            }

        })
        refreshLayout?.setEnableRefresh(true)
        // Load more stays off until bindData sees a full first page.
        refreshLayout?.setEnableLoadMore(false)
        ViewUtil.setNoFlash(recycler)
        recycler?.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
    }

    override fun initData() {
        // autoRefresh fires onRefresh above, so the first load takes the same path as a manual
        // pull: clear the search, then refreshData.
        refreshLayout?.autoRefresh()
    }

    fun refreshData() {
        rowStart = 0
        currentTimeMills = System.currentTimeMillis()
        loadData()
    }

    fun loadData() {
        // The request is bound to this fragment's lifecycle through AutoDispose, so its callbacks
        // stop once the lifecycle scope ends.
        ChatRoomApi.getRoomClubMemberList(
            RoomDataCenter.instance.roomId,
            rowStart,
            rows,
            currentTimeMills
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomClubMemberList>() {
                // Both finish calls are made because this subscriber serves both refresh and load
                // more, and whichever indicator is running must be stopped.
                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onApiError(
                    code: Int,
                    msg: String?,
                    data: Any?
                ) {
                    msg.toastNow()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onSuccess(resp: RespRoomClubMemberList?) {
                    resp?.let {
                        // rowStart == 0 is read before the increment on the next line, so the
                        // order matters. For example, a first response of 20 members is bound as a
                        // refresh, and only then does rowStart become 20.
                        bindData(it, rowStart == 0, false)
                        rowStart += it.memberList?.size ?: 0
                    } ?: run {
                        // A null body is handled as a network error so that the indicators still
                        // stop.
                        onNetError(null)
                    }
                }
            })
    }

    fun query(queryMsg: String) {
        // Only the animation is started here; a full refresh would fire onRefresh, clearing the
        // search text and reloading the whole list.
        refreshLayout?.autoRefreshAnimationOnly()
        ChatRoomApi.queryRoomClubMemberList(RoomDataCenter.instance.roomId, queryMsg)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomClubMemberList>() {
                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onApiError(
                    code: Int,
                    msg: String?,
                    data: Any?
                ) {
                    msg.toastNow()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onSuccess(resp: RespRoomClubMemberList?) {
                    resp?.let {
                        // Search results always replace the list. Passing isSearch keeps load more
                        // off, since this request sends no offset.
                        bindData(it, true, true)
                    } ?: run {
                        onNetError(null)
                    }
                }
            })
    }

    private fun bindData(resp: RespRoomClubMemberList, isRefresh: Boolean, isSearch: Boolean) {
        if (isRefresh) {
            // The count label is updated only when both values are present; otherwise the previous
            // label stays.
            if (!TextUtils.isEmpty(resp.clubAmount) && !TextUtils.isEmpty(resp.maxClubAmount)) {
                clubAmount = resp.clubAmount
                maxClubAmount = resp.maxClubAmount
                amountTv?.text = "${clubAmount}/${maxClubAmount}"
            }
            if (!CollectionUtil.isEmpty(resp.memberList)) {
                if (adapter == null) {
                    // The adapter is built on the first non-empty result, and later refreshes
                    // reuse it through resetNewData.
                    val adapter = RoomClubMemberListAdapter(resp.memberList)
                    adapter.callback = object : RoomClubMemberListAdapter.Callback {
                        override fun onDelete(position: Int) {
                            try {
                                // Looks up the clubJoinId of the row at the tapped position and
                                // passes both to removeMember.
                                removeMember(adapter.data[position]!!.clubJoinId, position)
                            } catch (e: Exception) {

                            }
                        }
                    }
                    adapter.setOnItemClickListener { _, _, _ ->
                        adapter.closeAll()
                    }
                    // A tap closes any open row. If the item is a UserEntity, it opens that user's
                    // info through the room controller, passing the svip level from
                    // RoomMemberCache (null when the member is not cached), and dismisses the info
                    // dialog.
                    adapter.setOnItemClickListener { ada, view, position ->
                        adapter.closeAll()
                        val obj = ada?.data?.get(position)
                        if (obj != null && obj is UserEntity) {
                            RoomDataCenter.instance.controller.getUserInfo(obj.userId ?: "",
                                RoomMemberCache.instance.getMember(
                                    RoomDataCenter.instance.roomId, obj.userId ?: ""
                                )?.svipLevel)
                            RoomDataCenter.instance.controller.dismissInfoDialog()
                        }
                    }
                    this.adapter = adapter
                    recycler?.adapter = this.adapter
                } else {
                    // Clears the open row before swapping in the new list.
                    adapter?.openPosition = -1
                    adapter?.resetNewData(resp.memberList)
                }
                // A first page of 20 with rows at 20 enables load more; a page of 13 means there
                // is nothing further, so it is disabled.
                if (isSearch || (resp.memberList?.size ?: 0) < rows) {
                    refreshLayout?.setEnableLoadMore(false)
                } else {
                    refreshLayout?.setEnableLoadMore(true)
                }
                hideEmpty()
            } else {
                // An empty first page or empty search shows the empty image and leaves the load
                // more setting as it was.
                showEmpty()
            }
            refreshLayout?.finishRefresh()
        } else {
            // Append branch. Even an empty page finishes the load more, and since 0 < 20 it then
            // disables further loading.
            if (!CollectionUtil.isEmpty(resp.memberList)) {
                adapter?.addData(resp.memberList)
            }
            refreshLayout?.finishLoadMore()
            if ((resp.memberList?.size ?: 0) < rows) {
                refreshLayout?.setEnableLoadMore(false)
            }
        }
    }

    private fun removeMember(id: String, position: Int) {
        // The loading dialog is dismissed on every outcome of the remove call.
        showLoadingDialog()
        ChatRoomApi.removeRoomClubMember(id)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onApiError(
                    code: Int,
                    msg: String?,
                    data: Any?
                ) {
                    msg.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(resp: Any?) {
                    // The row is removed at the position captured when delete was tapped. The
                    // count is decremented locally without a new fetch and clamped at zero, so "5"
                    // becomes "4" and "0" stays "0". If clubAmount does not parse as an Int, the
                    // exception is caught and the label is left unchanged.
                    adapter?.remove(position)
                    try {
                        clubAmount = max(clubAmount.toInt() - 1, 0).toString()
                        amountTv?.text = "${clubAmount}/${maxClubAmount}"
                    } catch (e: Exception) {

                    }
                    dismissLoadingDialog()
                }
            })
    }

    private fun hideEmpty() {
        // The list and the empty image are shown one at a time, toggled together here and in
        // showEmpty.
        recycler?.visible()
        emptyIv?.gone()
    }

    private fun showEmpty() {
        recycler?.gone()
        emptyIv?.visible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventBusRoomInfoPageChanged) {
        // Hides the keyboard opened from the search field when another room info page is selected.
        searchView?.getEditText()?.let { KeyboardUtils.hideKeyboard(it) }
    }

}
