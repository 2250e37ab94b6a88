/*
 * Lists the user's friends in a pull-to-refresh, load-more list and lets each friend be invited to
 * a domino game in the current room. setSmartRefresh wires the refresh layout so that refresh
 * resets rowStart to 0 and load-more keeps it, and both call getFriendData. getFriendData requests
 * rows items from rowStart, tied to this fragment's lifecycle through AutoDispose. setFriendList
 * then builds or resets the adapter for a first page, appends for later pages, and ends paging
 * when a later page comes back empty.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespFriendsList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.DominoFriendAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.fragment_domino_friend)
class DominoFriendFragment : BaseFragment() {
    /**
     * Created on the first non-empty first page, then reused for every later refresh and append.
     */
    var dominoFriendAdapter: DominoFriendAdapter? = null

    /**
     * Paging offset, advanced by the size of each non-empty page. After two full pages it is 40.
     */
    var rowStart = 0
    val rows = 20

    override fun initView(view: View?) {
        setSmartRefresh()
    }

    private fun getFriendData() {
        // Asks for up to rows items starting at rowStart. The result is dropped if the lifecycle
        // ends first.
        UserApi.getFriendsList("1", rowStart, rows)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespFriendsList>() {
                // On failure, both indicators are stopped so that whichever one was active ends.
                // rowStart is unchanged, so the next load-more asks for the same offset.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishLoadMore()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishLoadMore()
                }

                override fun onSuccess(model: RespFriendsList?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishLoadMore()
                    // A null model or a null friend list only stops the indicators and changes
                    // nothing else.
                    model?.let {
                        it.friendList?.let { friendList ->
                            if (!friendList.isNullOrEmpty()) {
                                // An offset of 0 means this is the first page, so the list is
                                // replaced rather than appended to. An empty list is still passed
                                // on but does not change rowStart.
                                setFriendList(friendList, rowStart == 0)
                                // Advanced after setFriendList so that the clear flag is computed
                                // from the offset this page was requested with.
                                rowStart += friendList.size
                            } else {
                                // An empty page reaches setFriendList without moving rowStart.
                                setFriendList(friendList, rowStart == 0)
                            }
                        }
                    }
                }
            })
    }

    private fun setFriendList(list: List<UserEntity>, clear: Boolean) {
        if (clear) {
            if (list.isNotEmpty()) {
                // The RecyclerView gets its layout manager and adapter only once, and later first
                // pages go through resetNewData.
                if (dominoFriendAdapter == null) {
                    dominoFriendAdapter = DominoFriendAdapter(list).apply {
                        inviteDominoClickListener = object : DominoFriendAdapter.InviteDominoClickListener {
                            override fun onClick(uid: String?) {
                                // A null or empty uid is ignored and neither logged nor invited.
                                if (!uid.isNullOrEmpty()) {
                                    behavior("聊天室页面", true, sudGameType, "好友邀请列表", "我的好友", uid)
                                    // No invite is sent when the room has no sud game controller.
                                    RoomDataCenter.instance.controller.sudGameRoomController?.inviteDominoPlayer(uid)
                                }
                            }

                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.domino_friend_recyclerView)?.apply {
                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        adapter = dominoFriendAdapter
                    }
                } else {
                    dominoFriendAdapter?.resetNewData(list)
                }
            } else {
                // An empty first page clears an existing adapter. If no adapter was ever built,
                // the list stays unattached.
                dominoFriendAdapter?.resetNewData(list)
            }
        } else {
            if (list.isNotEmpty()) {
                dominoFriendAdapter?.addData(list)
            } else {
                // An empty later page means the end of the list, so further load-more is disabled
                // until the next refresh.
                requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    private fun setSmartRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                    getFriendData()
                }

                override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                    // Resetting the offset makes the response count as a first page, which
                    // replaces the list instead of appending to it.
                    rowStart = 0
                    getFriendData()
                }
            })
            // Starts a refresh right away, which calls onRefresh and loads the first page when the
            // view is created.
            autoRefresh()
        }
    }
}
