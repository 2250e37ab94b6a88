/*
 * Shows a pull-to-refresh list of friends the user can invite into a domino game. Setting up the
 * refresh layout auto-refreshes at once, which resets rowStart and fetches the friend list through
 * SudGameApi. Each response goes to setFriendList, which builds the adapter for a first page and
 * appends on later pages. rowStart is the shared paging state: zero means the next result replaces
 * the list, and each non-empty result advances it by its size. Tapping invite on a row records a
 * behavior event and passes the friend's token to the room's game controller.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.DominoPlayFriendEntity
import com.bribemex.kisslive.net.bean.resp.RespDominoPlayFriend
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.DominoPlayFriendAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.toast
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 一块玩时的好友列表
 */
@Layout(R.layout.fragment_domino_friend)
class DominoGameFriendFragment : BaseFragment() {

    /**
     * Count of friends received so far; zero marks the next result as a first page.
     */
    var rowStart = 0
    var rows = 20
    /**
     * Created once, on the first non-empty first page, and reused after that.
     */
    var dominoPlayFriendAdapter: DominoPlayFriendAdapter? = null


    override fun initView(view: View?) {
        setSmartRefresh()
    }

    private fun setSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.apply {
            setEnableRefresh(true)
            // Load-more starts disabled, so in practice only pull-to-refresh and autoRefresh call
            // getFriendData.
            setEnableLoadMore(false)
            // Listener for both pull-to-refresh and load-more
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    rowStart = 0
                    getFriendData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getFriendData()
                }
            })
            // Fires onRefresh right away, so the list loads without the user having to pull.
            autoRefresh()
        }
    }

    private fun getFriendData() {
        // AutoDispose ends the subscription at the matching lifecycle event of this fragment, so
        // callbacks stop once it is torn down.
        SudGameApi.getDominoPlayFriend().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDominoPlayFriend>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    // Each outcome stops both indicators, so neither spinner is left running.
                    view!!.findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                    msg.toast()
                }

                override fun onNetError(msg: String?) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                    R.string.net_error.toast()
                }

                override fun onSuccess(t: RespDominoPlayFriend?) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                    t ?: return
                    // A null or empty result leaves rowStart and the shown list unchanged.
                    if (t.playFriendList.isNullOrEmpty()) return
                    // Example: with rowStart 0 and 20 friends, the list is replaced and rowStart
                    // becomes 20; a later result is then appended.
                    setFriendList(t.playFriendList ?: ArrayList(), rowStart == 0)
                    rowStart += t.playFriendList?.size ?: 0
                }
            })
    }

    private fun setFriendList(it: List<DominoPlayFriendEntity>, firstData: Boolean) {
        if (firstData) {
            if (it.isNullOrEmpty()) return
            if (dominoPlayFriendAdapter == null) {
                dominoPlayFriendAdapter = DominoPlayFriendAdapter(it)
                dominoPlayFriendAdapter?.inviteDominoClickListener = object :
                    DominoPlayFriendAdapter.InviteDominoClickListener {
                    override fun onClick(userToken: String?) {
                        // A null or empty token does nothing, not even logging.
                        userToken ?: return
                        if (userToken.isEmpty()) return
                        behavior("聊天室页面", true, sudGameType, "好友邀请列表", "一块玩过", userToken)
                        // If the game controller is null, the safe call skips the invite.
                        RoomDataCenter.instance.controller.sudGameRoomController?.inviteDominoPlayer(
                            userToken
                        )
                    }
                }
                view!!.findViewById<RecyclerView>(R.id.domino_friend_recyclerView)?.apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    adapter = dominoPlayFriendAdapter
                }
            } else {
                // Another first page replaces the adapter's data instead of building a new
                // adapter.
                dominoPlayFriendAdapter?.resetNewData(it)
            }
        } else {
            // An empty later page marks the list as having no more data.
            if (it.isNullOrEmpty()) {
                view!!.findViewById<SmartRefreshLayout>(R.id.domino_friend_recyclerView_refresh)
                    ?.apply { finishLoadMoreWithNoMoreData() }
            } else {
                dominoPlayFriendAdapter?.addData(it)
            }
        }
    }
}
