/*
 * Shows a paged list of friends to pick for a room invite and keeps each row's selected state in
 * step with an outside selection callback. initView registers with EventBus, links pull-to-refresh
 * and load-more to the injected presenter, and starts the first load; the presenter answers
 * through bindData, loadError and the loading hooks. A tap on a row first asks the callback
 * whether more users may be added, then checks that user's cached invite times, and only then
 * flips the row and reports onAdd or onRemove. Select and unselect events from elsewhere change
 * rows directly through the adapter. The adapter is built once, on the first non-empty refresh,
 * and reused after that.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomInviteUserMultiSelect
import com.bribemex.kisslive.eventbus.EventRoomInviteUserMultiUnselect
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomInviteUserCache
import com.bribemex.kisslive.net.bean.resp.RespFriendsList
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.PresenterRoomInviteFriends
import com.bribemex.kisslive.presenter.view.ViewRoomInviteFriends
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomInviteFriendsAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.dialog.RoomInviteDialog
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.layout_room_invite_fragment)
class RoomInviteFragment : DaggerBaseFragment(), ViewRoomInviteFriends {

    @JvmField
    @Inject
    var presenter: PresenterRoomInviteFriends? = null
    var adapter: RoomInviteFriendsAdapter? = null
    /**
     * Largest number of cached invite times allowed inside the interval tested in the click
     * handler; the "max" argument replaces the default of 3 in initData.
     */
    var inviteNumLimit = 3

    override fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.let { clear(it) }
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.let { gone(it) }
    }

    override fun initData() {
        // When the bundle has no "type" key, getString falls back to an empty string.
        presenter?.type = arguments?.getString("type", "").toString()
        inviteNumLimit = arguments?.getInt("max", 3) ?: 3
    }

    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Refresh asks the presenter to reload from the start, and load-more asks it for the next
        // page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
        // Starts the first load straight away, without the user having to pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun showLoading() {
        // The animated loading image needs the room controller's context, held through a
        // reference; when that reference is empty, no loading view is shown.
        RoomDataCenter.instance.controller.mContext?.get()?.let {
            val loader = AssetStreamLoader(it, "loading.webp")
            val webpDrawable = WebPDrawable(loader)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webpDrawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.let { loadingView -> visible(loadingView) }
        }
    }

    override fun bindData(list: RespFriendsList?, refresh: Boolean) {
        if(list != null) {
            if (refresh) {
                if (!CollectionUtil.isEmpty(list.friendList)) {
                    // Once the first page has rows, pull-to-refresh is turned off, so later pages
                    // come only through load-more.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
                    // The click listener is attached only when the adapter is first created; later
                    // refreshes replace its data with resetNewData and reattach it to the
                    // RecyclerView if needed.
                    if (adapter == null) {
                        adapter = RoomInviteFriendsAdapter(list.friendList)
                        adapter?.setOnItemClickListener { _, _, position ->
                            var canClick = true
                            // Leaves the handler when the list is empty, the position is out of
                            // range or the row has no userId, so userId is non-null below.
                            val userId = if(adapter?.data.isNullOrEmpty() || position >= adapter?.data?.size!! || adapter?.data?.get(position)?.userId == null) {
                                return@setOnItemClickListener
                            } else {
                                adapter?.data?.get(position)?.userId
                            }
                            val find = if(adapter?.data.isNullOrEmpty() || position >= adapter?.data?.size!!) {
                                return@setOnItemClickListener
                            } else {
                                adapter?.data?.get(position)
                            }
                            if(find?.isSelected == false) {
                                // Only an explicit true from canAdd allows a pick; with no
                                // callback set, the limit toast is shown.
                                if((callback?.canAdd() != true)) {
                                    R.string.room_invite_number_tip.toastNow()
                                    return@setOnItemClickListener
                                }
                                InfoCacheUtil.infoCacheRead<RoomInviteUserCache>(RoomInviteUserCache::class.java, userId)?.let { cache ->
                                    try {
                                        // Rate check: with 5 cached times and a limit of 3,
                                        // times[2] is compared with now, and if
                                        // TimeUtil.isInterval(..., 1) holds the pick is refused;
                                        // any exception leaves canClick true.
                                        if (cache.times.size >= inviteNumLimit) {
                                            val calendar = cache.times[cache.times.size - inviteNumLimit]
                                            val time = System.currentTimeMillis()
                                            canClick = !TimeUtil.isInterval(calendar, time, 1)
                                        }
                                    } catch (e: java.lang.Exception) {
                                    }
                                }
                                // When refused, the frequency tip has its ${number} placeholder
                                // replaced with inviteNumLimit.
                                if(canClick) {
                                    adapter?.click(position)
                                    callback?.onAdd(userId ?: "")
                                } else {
                                    (resources.getString(R.string.room_invite_frequency_tip).replace("\${number}", "${inviteNumLimit}")).toastNow()
                                }
                            } else {
                                // Unselecting skips both the canAdd check and the rate check.
                                adapter?.click(position)
                                callback?.onRemove(userId ?: "")
                            }
                        }
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
                    } else {
                        adapter?.resetNewData(list.friendList)
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let { rv ->
                            if (rv.adapter !== adapter) rv.adapter = adapter
                        }
                    }
                    // A page shorter than the presenter's rows, or 20 with no presenter, ends
                    // paging; for example 12 rows against 20 turns load-more off.
                    if ((list.friendList?.size ?: 0) < (presenter?.rows ?: 20))
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    else
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    hideEmpty()
                } else {
                    // An empty first page shows the empty group and leaves the existing adapter
                    // data as it was.
                    showEmpty()
                }
                // Called on both the empty and the non-empty path so the refresh indicator always
                // stops.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                if (!CollectionUtil.isEmpty(list.friendList)) {
                    adapter?.addData(list.friendList)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                // Same end-of-data rule as on refresh, but load-more is never turned back on here.
                if ((list.friendList?.size ?: 0) < (presenter?.rows ?: 20))
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
            }
        } else {
            showEmpty()
        }
    }

    private fun showEmpty() {
        requireView().findViewById<Group>(R.id.emptyGroup)?.visibility = View.VISIBLE
    }

    private fun hideEmpty() {
        requireView().findViewById<Group>(R.id.emptyGroup)?.visibility = View.GONE
    }

    override fun loadError() {
        // Both are finished because the error may come from either a refresh or a load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    override fun onDetach() {
        // Balances the register in initView; the isRegistered checks on both sides keep EventBus
        // from raising an error on a second register or unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    @Subscribe
    fun onEvent(event: EventRoomInviteUserMultiSelect) {
        // Marks the row for this userId as selected without calling the callback, so onAdd is not
        // triggered again.
        adapter?.check(event.userId)
    }

    @Subscribe
    fun onEvent(event: EventRoomInviteUserMultiUnselect) {
        adapter?.unCheck(event.userId)
    }

    /**
     * Set by the owning dialog; while it is null no user can be added, and removals are not
     * reported.
     */
    var callback: RoomInviteDialog.RoomInviteUserSelectedCallback? = null
}
