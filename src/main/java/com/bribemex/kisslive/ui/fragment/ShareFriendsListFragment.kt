/*
 * Shows the user's friends in a searchable, paged list and passes the tapped friend to a
 * host-supplied callback. initView connects the search box to the adapter's filter and connects
 * pull-to-refresh and load-more to the presenter, then starts the first refresh. The presenter
 * returns each page through bindData: isRefresh true replaces the list and false appends to it,
 * and loadError only stops the spinners. initData copies the "type" argument into the presenter.
 * One shared empty view holds either the no-friends message or the no-search-match message.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.net.bean.resp.RespFriendsList
import com.bribemex.kisslive.presenter.PresenterRoomInviteFriends
import com.bribemex.kisslive.presenter.view.ViewRoomInviteFriends
import com.bribemex.kisslive.ui.adapter.ShareFriendsListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.SearchView
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.github.penfeizhou.animation.webp.WebPDrawable
import kotlinx.android.synthetic.main.fragment_share_friends_list.*
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.github.penfeizhou.animation.loader.AssetStreamLoader

@Layout(R.layout.fragment_share_friends_list)
class ShareFriendsListFragment : BaseFragment(), ViewRoomInviteFriends {

    /**
     * Built with this fragment as its view, so page results come back through bindData and
     * loadError.
     */
    var presenter: PresenterRoomInviteFriends = PresenterRoomInviteFriends(this)

    private var adapter: ShareFriendsListAdapter? = null

    /**
     * A null response shows the empty message even while loading later pages.
     */
    override fun bindData(data: RespFriendsList?, isRefresh: Boolean) {
        if (data != null) {
            if (isRefresh) {
                if (!CollectionUtil.isEmpty(data.friendList)) {
                    // After the first non-empty page, pull-to-refresh is switched off, so further
                    // data arrives only through load more.
                    this.refreshLayout?.setEnableRefresh(false)
                    // The adapter is created on the first non-empty page and reused afterwards;
                    // resetNewData swaps in a fresh first page.
                    if (adapter == null) {
                        adapter = ShareFriendsListAdapter(data.friendList)
                        // The row is read from the adapter's current data at the clicked position;
                        // with no callback set, taps do nothing.
                        adapter?.setOnItemClickListener { _, _, position ->
                            callback?.share(adapter!!.data[position])
                        }
                        // Search results switch the empty view to the search message, or hide it
                        // when matches exist.
                        adapter?.searchCallback = object : ShareFriendsListAdapter.SearchCallback {
                            override fun searchResult(isEmpty: Boolean) {
                                if (isEmpty) {
                                    showSearchEmpty()
                                } else {
                                    hideEmpty()
                                }
                            }
                        }
                        recyclerView?.adapter = adapter
                    } else {
                        adapter?.resetNewData(data.friendList)
                    }
                    // A short page means there is nothing more to fetch: with rows null the limit
                    // is 20, so 12 friends disables load more and 20 keeps it on.
                    if ((data.friendList?.size ?: 0) < (presenter?.rows?.run { this }
                            ?: 20)) {
                        refreshLayout?.setEnableLoadMore(false)
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                    }
                    hideEmpty()
                } else {
                    showEmpty()
                }
                refreshLayout?.finishRefresh()
            } else {
                // An empty page appends nothing, but the size check below still runs: 0 is below
                // the limit, so load more is switched off.
                if (!CollectionUtil.isEmpty(data.friendList)) {
                    adapter?.addData(data.friendList)
                }
                refreshLayout?.finishLoadMore()
                if ((data.friendList?.size ?: 0) < (presenter?.rows?.run { this } ?: 20)) {
                    refreshLayout?.setEnableLoadMore(false)
                }
            }
        } else {
            showEmpty()
        }
    }

    override fun hideLoading() {
        // The drawable is cleared before the view is hidden.
        loadingView?.run {
            clear(this)
            gone(this)
        }
    }

    override fun initView(view: View?) {
        searchView?.getEditText()?.hint = resources?.getString(R.string.search)
        searchView?.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun onSearch(keyword: String?) {
                adapter?.search(keyword)
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }

        })
        refreshLayout?.setEnableRefresh(true)
        // Starts the first load through onRefresh, after the listener above is in place.
        refreshLayout?.autoRefresh()
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * Existing rows and the empty state are left unchanged; only the spinners stop.
     */
    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun showLoading() {
        // Each call builds a new animated drawable from the asset.
        val drawable = WebPDrawable(AssetStreamLoader(activity, "loading.webp"))
        loadingView?.run {
            setImageDrawable(drawable)
            visible(this)
        }
    }

    override fun initData() {
        // Sets the presenter's type from the "type" argument, defaulting to an empty string when
        // the key is absent.
        presenter?.type = arguments?.getString("type", "").toString()
    }

    private fun showEmpty() {
        emptyTv?.setText(resources.getString(R.string.share_friends_list_empty))
        emptyGroup?.visibility = View.VISIBLE
    }

    private fun showSearchEmpty() {
        emptyTv?.setText(resources.getString(R.string.share_search_empty))
        emptyGroup?.visibility = View.VISIBLE
    }

    private fun hideEmpty() {
        emptyGroup?.visibility = View.GONE
    }

    /**
     * The host sets callback to receive the friend chosen for sharing.
     */
    interface ShareCallback {
        fun share(user: UserEntity)
    }

    var callback: ShareCallback? = null
}
