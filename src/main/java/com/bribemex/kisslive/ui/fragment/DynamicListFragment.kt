/*
 * Shows a pull-to-refresh feed of posts, either the recommended feed or the followed feed chosen
 * by an argument, and keeps it in step with actions taken elsewhere in the app. The presenter
 * fetches pages and answers through bindData, bindRecommend and the success or failure callbacks,
 * while the adapter's listener sends likes, follows, deletes, reports and bans back to the
 * presenter. EventBus events for comments, likes, shares, deletes, bans and follow changes patch
 * matching rows in place. A scroll listener marks the first fully visible video row for playback
 * through the shared ExoPlayerManager, which the lifecycle methods pause, resume and release. When
 * the followed feed comes back empty, an inflated stub offers recommended users to follow in bulk.
 */
package com.bribemex.kisslive.ui.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventDynamicBanId
import com.bribemex.kisslive.eventbus.EventDynamicBanUserId
import com.bribemex.kisslive.eventbus.EventDynamicComment
import com.bribemex.kisslive.eventbus.EventDynamicDeleteSuccess
import com.bribemex.kisslive.eventbus.EventDynamicGood
import com.bribemex.kisslive.eventbus.EventDynamicPublishSuccess
import com.bribemex.kisslive.eventbus.EventShareSuccessForDynamic
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespDynamicList
import com.bribemex.kisslive.net.bean.resp.RespDynamicRecommendUserList
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterDynamicList
import com.bribemex.kisslive.presenter.view.ViewDynamicList
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicListAdapter
import com.bribemex.kisslive.ui.adapter.DynamicRecommendUserAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants.DynamicType
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_dynamic)
class DynamicListFragment : DaggerBaseFragment(), ViewDynamicList {

    /**
     * Injected presenter; every call goes through a safe call because it is set to null in
     * onDestroy.
     */
    @JvmField
    @Inject
    var presenter: PresenterDynamicList? = null
    /**
     * Null until the first non-empty refresh, and reset to null in onDestroyView so the next
     * refresh builds a new adapter for the new view.
     */
    var adapter: DynamicListAdapter? = null
    /**
     * Adapter for the recommended-user list in the empty-feed panel, created on the first
     * bindRecommend.
     */
    private var recommendAdapter: DynamicRecommendUserAdapter? = null
    /**
     * Read from the arguments in initData; it picks the feed type sent to the presenter and turns
     * off the empty-feed recommendation panel.
     */
    var isRecommended = false
    /**
     * Shared with DynamicListAdapter, which receives this instance when it is created; replaced
     * with a fresh instance after release in onDestroyView.
     */
    var exoPlayerManager = ExoPlayerManager()

    // Views of the layout, looked up on each access
    private val refreshLayout: SmartRefreshLayout?
        get() = view?.findViewById(R.id.refreshLayout)
    private val recycler: RecyclerView?
        get() = view?.findViewById(R.id.recycler)
    private val recommendViewStub: ViewStub?
        get() = view?.findViewById(R.id.recommendViewStub)
    /**
     * This and the other stub views are found only after recommendViewStub has been inflated, so
     * they are null before showEmpty runs.
     */
    private val stubRecycler: RecyclerView?
        get() = view?.findViewById(R.id.stub_recycler)
    private val stubFollow: TouchDownTextView?
        get() = view?.findViewById(R.id.stub_follow)
    private val stubExchange: TextView?
        get() = view?.findViewById(R.id.stub_exchange)
    private val stubRoot: ScrollView?
        get() = view?.findViewById(R.id.stub_root)

    /**
     * Registration is guarded so that a second call does not register the same subscriber twice;
     * onDestroy makes the matching unregister.
     */
    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        isRecommended = arguments?.getBoolean("isRecommended", false) ?: false
        presenter?.title = arguments?.getString("title")
        // Presenter feed type is "2" for the recommended feed and "1" for the followed feed.
        presenter?.type = if (isRecommended) "2" else "1"
        // autoRefresh starts the first load through the refresh listener set in initView, so that
        // listener has to be in place by now.
        refreshLayout?.autoRefresh()
    }

    override fun initView(view: View?) {
        refreshLayout?.setEnableRefresh(true)
        // Load-more stays off until bindData gets a non-empty first page.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refreshData()
                // Reports the pull-to-refresh with one of two screen labels picked by
                // isRecommended.
                AppApi.uploadBehavior(
                    if (isRecommended) "推荐动态" else "关注动态", null, "点击", "下拉刷新"
                )
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }
        })
        // Drives video autoplay: on idle it picks a video row, and while scrolling it stops that
        // row once it is no longer fully shown.
        recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Adapter position of the video item that is currently playing, -1 if none
            private var currentPlayingPosition = -1

            // Runs only when scrolling stops and the fragment is really visible, so hidden tabs
            // never start playback.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isFragmentReallyVisible(this@DynamicListFragment)) {
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val firstVisible = layoutManager.findFirstVisibleItemPosition()
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    if (firstVisible != -1 && lastVisible != -1) {
                        // min and max keep the loop range ascending even if the two positions come
                        // back out of order.
                        val start = min(firstVisible, lastVisible)
                        val end = max(firstVisible, lastVisible)
                        DebugLog.e("滑动监听", "first=$firstVisible,last=$lastVisible")
                        if (start <= end) {
                            // Scans visible rows top to bottom; rows that are not fully visible,
                            // have no DynamicEntity, or are not videos are skipped. Example:
                            // first=3, last=6, row 4 cut off at the top, row 5 a fully visible
                            // video, so row 5 is chosen.
                            for (i in start..end) {
                                val viewHolder: RecyclerView.ViewHolder? =
                                    recyclerView.findViewHolderForAdapterPosition(i)
                                viewHolder?.let {
                                    if (isCompletelyVisible(recyclerView, it.itemView)
                                        && adapter?.data?.get(i) != null
                                        && adapter?.data?.get(i)?.obj != null
                                        && adapter?.data?.get(i)?.obj is DynamicEntity
                                    ) {
                                        val isVideo =
                                            adapter?.data?.get(i)?.itemType != null && adapter?.data?.get(
                                                i
                                            )?.itemType == DynamicType.VIDEO.value
                                        if (isVideo) {
                                            // If the chosen row is already playing, nothing
                                            // changes; otherwise needPlayVideo plus
                                            // notifyItemChanged lets the adapter start playback
                                            // when it rebinds that row.
                                            if (currentPlayingPosition != i) {
                                                currentPlayingPosition = i
                                                (adapter?.data?.get(i)?.obj as DynamicEntity).needPlayVideo =
                                                    true
                                                adapter?.notifyItemChanged(i)
                                            }
                                            // This return leaves onScrollStateChanged itself,
                                            // since let is inline, so the pause below is skipped
                                            // once a video row is found.
                                            return
                                        }
                                    }
                                }
                            }
                        }

                        // Reached only when no fully visible video was found, so the player is
                        // paused and the playing position cleared.
                        if (currentPlayingPosition != -1) {
                            exoPlayerManager.pause()
                            currentPlayingPosition = -1
                        }
                    }
                }
            }

            // As soon as the playing row is partly off screen, its needPlayVideo flag is cleared
            // and the row rebound, and the tracked position resets to -1.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val isNeedStopPlay =
                    recyclerView.findViewHolderForAdapterPosition(currentPlayingPosition)?.itemView?.let {
                        !isCompletelyVisible(recyclerView, it)
                    } ?: false
                if (isNeedStopPlay) {
                    // Bounds check against the current data size, since rows may have been removed
                    // after playback started.
                    if (currentPlayingPosition < (adapter?.data?.size ?: 0)) {
                        (adapter?.data?.get(currentPlayingPosition)?.obj as? DynamicEntity)?.needPlayVideo =
                            false
                        adapter?.notifyItemChanged(currentPlayingPosition)
                    }
                    currentPlayingPosition = -1
                }
            }
        })
    }

    /**
     * Called by the presenter with a page; isRefresh tells whether the page replaces the list or
     * is appended to it.
     */
    override fun bindData(value: RespDynamicList, isRefresh: Boolean) {
        if (isRefresh) {
            // An empty refresh shows the empty state instead of clearing the existing adapter
            // data.
            if (!CollectionUtil.isEmpty(value.dynamicList)) {
                val entityList = ArrayList<MultiItemEntity>()
                // 显示banner
                if (!value.bannerList.isNullOrEmpty()) {
                    // Banner list becomes a single row of type 0 placed before the posts.
                    entityList.add(MultiItemEntity(0, value.bannerList))
                }
                // 显示动态列表
                value.dynamicList?.forEach {
                    // Each post's row type is its type string parsed as an Int, or 1 when the type
                    // is null.
                    entityList.add(MultiItemEntity(it.type?.toInt() ?: 1, it))
                }
                // The adapter is created lazily on the first non-empty refresh and bound to the
                // recycler once per view. Later refreshes only replace its data.
                adapter.run {
                    if (adapter == null) {
                        adapter = DynamicListAdapter(
                            activity as? BaseActivity, entityList, exoPlayerManager
                        ).apply {
                            // Item taps are dropped when TouchUtil reports a fast repeat tap, then
                            // routed by post type to warm-up details, a full-screen web page, or
                            // the post detail screen.
                            setOnItemClickListener { _, _, position ->
                                if (TouchUtil.isFastClick()) {
                                    return@setOnItemClickListener
                                }
                                (adapter?.data?.get(position)?.obj as? DynamicEntity)?.apply {
                                    if (DynamicType.WARM_UP.value.toString() == type) {
                                        if (!activityId.isNullOrBlank()) {
                                            Navigator.nav2WrapUpDetails(
                                                context, activityId
                                            )
                                        }
                                    } else if (DynamicType.ACTIVE.value.toString() == type) {
                                        Navigator.navToHtmlFullScreen(
                                            context, activityUrl, ""
                                        )
                                    } else {
                                        if (!dynamicId.isNullOrBlank()) {
                                            Navigator.nav2DynamicDetail(
                                                context, dynamicId, false
                                            )
                                        }
                                    }
                                }
                            }
                            // Adapter actions are forwarded to the presenter, whose results come
                            // back through doGoodSuccess, deleteSuccess and doAttentionFailed.
                            listener = object : DynamicListAdapter.DynamicListener {

                                override fun doAttention(userId: String, position: Int) {
                                    presenter?.doAttention(userId, position)
                                }

                                override fun doGood(
                                    dynamicId: String, isGood: Boolean, position: Int
                                ) {
                                    presenter?.doGood(dynamicId, isGood, position)
                                }

                                override fun delete(dynamicId: String, position: Int) {
                                    presenter?.delete(dynamicId, position)
                                }

                                override fun report(dynamicId: String, type: String) {
                                    presenter?.report(dynamicId, type)
                                }

                                override fun banUser(userId: String) {
                                    presenter?.banUser(userId)
                                }

                                override fun banContent(dynamicId: String) {
                                    presenter?.banContent(dynamicId)
                                }
                            }
                        }
                        // Bound once to the recycler of the current view, which must be in place
                        // before the layout manager and no-flash setting are applied.
                        adapter?.bindToRecyclerView(recycler)
                        recycler?.layoutManager = LinearLayoutManager(
                            context, LinearLayoutManager.VERTICAL, false
                        )
                        ViewUtil.setNoFlash(recycler)
                    } else {
                        adapter?.resetNewData(entityList)
                    }
                }
                // Load-more is enabled only after a non-empty refresh, so an empty feed never
                // tries to page.
                refreshLayout?.setEnableLoadMore(true)
                hideEmpty()
            } else {
                showEmpty()
            }
            // Refresh is finished in both branches so the spinner stops even when the list is
            // empty.
            refreshLayout?.finishRefresh()
        } else {
            if (!CollectionUtil.isEmpty(value.dynamicList)) {
                val entityList = ArrayList<MultiItemEntity>()
                value.dynamicList?.forEach {
                    entityList.add(MultiItemEntity(it.type?.toInt() ?: 1, it))
                }
                adapter?.addData(entityList)
                refreshLayout?.finishLoadMore()
            } else {
                // An empty page marks the end of the feed, and further load-more attempts stop.
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
        // Reports the page view with the feed label and the presenter's current rowStart.
        behavior(
            "发现", false, when (isRecommended) {
                true -> "推荐"
                else -> "关注"
            }, presenter?.rowStart?.toString()
        )
    }

    /**
     * Fills the empty-feed panel with recommended users; it works only after the stub has been
     * inflated, since stubRecycler is null before that.
     */
    override fun bindRecommend(data: RespDynamicRecommendUserList) {
        stubRecycler?.let { rvRecommend ->
            if (recommendAdapter == null) {
                // On first use every recommended user is added to the selection, so the follow
                // button starts with all users chosen.
                recommendAdapter = DynamicRecommendUserAdapter(data.recommendUserList)
                recommendAdapter?.setOnItemClickListener { _, _, position ->
                    recommendAdapter?.click(position)
                    stubFollow?.let {
                        // Tapping a user toggles it through click, and the follow button is
                        // enabled only while at least one user stays selected.
                        it.isEnabled = !recommendAdapter?.selected.isNullOrEmpty()
                    }
                }
                data.recommendUserList?.forEach {
                    recommendAdapter?.selected?.add(it)
                }
                rvRecommend.adapter = recommendAdapter
                rvRecommend.layoutManager = LinearLayoutManager(
                    rvRecommend.context, LinearLayoutManager.VERTICAL, false
                )
            } else {
                // On "change batch" the old selection is cleared and the new users are all
                // preselected before the list is replaced.
                recommendAdapter?.selected?.clear()
                data.recommendUserList?.forEach {
                    recommendAdapter?.selected?.add(it)
                }
                recommendAdapter?.resetNewData(data.recommendUserList)
            }
            stubFollow?.isEnabled = true
            stubRoot?.visible()
            AppApi.uploadBehavior(
                "动态关注", "浏览", "推荐用户"
            )
        }
    }

    fun smoothTop() {
        recycler?.smoothScrollToPosition(0)
    }

    /**
     * Applies a confirmed like or unlike on the main thread, after checking that the index still
     * points inside the current data.
     */
    override fun doGoodSuccess(isGood: Boolean, index: Int) {
        CoroutinesUtil.launchMain(lifecycleScope) {
            if (adapter == null || adapter?.data.isNullOrEmpty() || index < 0 || index >= (adapter?.data?.size
                    ?: 0)
            ) {
                return@launchMain
            }

            adapter?.data?.get(index)?.obj?.let {
                val item = it as DynamicEntity
                item.run {
                    // Like state is stored as "1" for liked and "2" for not liked; the count moves
                    // by one, so 10 becomes 11 on like and 9 on unlike.
                    this.isGood = if (isGood) "1" else "2"
                    goodAmount = if (isGood) goodAmount + 1 else goodAmount - 1
                    // The visible count and heart are updated directly on the bound row views
                    // rather than through notifyItemChanged.
                    adapter?.getViewByPosition(index, R.id.like_number)
                        ?.let { view -> (view as TextView).text = goodAmount.toString() }
                    // The row's heart shows the new state, and its tap sends the opposite, so the
                    // next tap undoes the like.
                    adapter?.getViewByPosition(index, R.id.like_image)?.isSelected = isGood
                }
            }
        }
    }

    override fun batchAttentionSuccess() {
        // After a bulk follow succeeds the feed is reloaded from the start.
        presenter?.refreshData()
    }

    override fun deleteSuccess(index: Int) {
        // Removes the row at the position the presenter passed back with the delete request.
        adapter?.remove(index)
    }

    override fun doAttentionFailed(message: String) {
        DialogProvider.showCommonDialog(message, resources.getString(R.string.confirm)).show(
            childFragmentManager, "DoAttentionFailedDialog", activity
        )
    }

    /**
     * Stops both the refresh and load-more indicators, since either request may have failed.
     */
    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    private fun loadRecommendUser() {
        presenter?.loadRecommendUser()
    }

    private fun hideEmpty() {
        stubRoot?.gone()
        recycler?.visible()
    }

    /**
     * The recommended feed never shows the recommendation panel; it just returns and leaves the
     * list as it was.
     */
    private fun showEmpty() {
        if (isRecommended) {
            return
        }
        try {
            // ViewStub removes itself from the layout on inflate, so on later calls the lookup
            // returns null and inflate is skipped through the safe call.
            val viewStub = recommendViewStub
            viewStub?.inflate()
            stubExchange?.setOnClickListener {
                loadRecommendUser()
                AppApi.uploadBehavior(
                    "动态关注", "点击", "换一批"
                )
            }
            // Collects the ids of all selected users and sends one bulk follow request only when
            // the list is not empty.
            stubFollow?.setOnClickListener {
                    val userIdList = ArrayList<String>()
                    recommendAdapter?.selected?.forEach { user ->
                        userIdList.add(user.userId)
                    }
                    if (userIdList.isNotEmpty()) {
                        presenter?.batchAttention(userIdList)
                    }
                    AppApi.uploadBehavior(
                        "动态关注", "点击", "关注查看"
                    )
                }
        } catch (t: Exception) {
        }
        // Requests recommended users; the presenter answers through bindRecommend, and the feed
        // list is hidden behind the panel.
        loadRecommendUser()
        recycler?.gone()
    }

    /**
     * True when the item's top and bottom both lie within the recycler's top and bottom as
     * reported by each view.
     */
    private fun isCompletelyVisible(recyclerView: RecyclerView, itemView: View): Boolean {
        val rvTop: Int = recyclerView.top
        val rvBottom: Int = recyclerView.bottom
        val itemTop: Int = itemView.top
        val itemBottom: Int = itemView.bottom
        return itemTop >= rvTop && itemBottom <= rvBottom
    }

    /**
     * Player pause and resume follow the fragment's own pause and resume.
     */
    override fun onResume() {
        super.onResume()
        exoPlayerManager.resume()
    }

    override fun onPause() {
        super.onPause()
        exoPlayerManager.pause()
    }

    override fun onDestroyView() {
        // The released player is swapped for a fresh one, so a later view gets a usable manager
        // for its new adapter.
        exoPlayerManager.release()
        exoPlayerManager = ExoPlayerManager()
        // Clearing the adapter makes the next non-empty refresh create and bind a new adapter for
        // the new view.
        adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded register in initData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Layout managers and adapters are detached and the recyclers removed from their parents;
        // any exception is printed and teardown continues.
        try {
            recycler?.run {
                layoutManager = null
                val parent = parent
                if (parent != null && parent is ViewGroup) {
                    parent.removeView(recycler)
                }
            }
            recycler?.adapter = null
            stubRecycler?.run {
                layoutManager = null
                val parent = parent
                if (parent != null && parent is ViewGroup) {
                    parent.removeView(stubRecycler)
                }
            }
            stubRecycler?.adapter = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // References are dropped so later callbacks hit null checks and do nothing.
        adapter = null
        recommendAdapter = null
        presenter = null
    }

    override fun context(): Context? = context

    @Subscribe
    fun onEvent(event: EventDynamicComment) {
        // Ignores the event when the id or the add flag is missing or the list is empty.
        if (event.dynamicId.isNullOrBlank() || event.isAdd == null
            || adapter == null || adapter?.data.isNullOrEmpty()) {
            return
        }
        adapter?.run {
            val index = data.indexOfFirst {
                it.obj is DynamicEntity && (it.obj as DynamicEntity).dynamicId == event.dynamicId
            }
            if (index < 0 || index >= data.size) {
                return
            }
            val item = data[index].obj as DynamicEntity
            // Moves the comment count by event.count and clamps it at zero: a count of 1 with a
            // removal of 3 gives -2, stored as 0.
            item.commentAmount = if (event.isAdd == true) {
                item.commentAmount + event.count
            } else {
                item.commentAmount - event.count
            }
            if (item.commentAmount < 0) {
                item.commentAmount = 0
            }
            notifyItemChanged(index)
        }
    }

    @Subscribe
    fun onEvent(event: EventDynamicDeleteSuccess) {
        // Removes only the first row whose post id matches, then stops.
        val dynamicId = event.dynamicId ?: return
        val iter = adapter?.data?.iterator()
        while (iter != null && iter.hasNext()) {
            val entity = iter.next() ?: continue
            entity.obj ?: continue
            if (entity.obj is DynamicEntity && (entity.obj as DynamicEntity).dynamicId == dynamicId) {
                // Position is looked up again by indexOf on the adapter's data before removal.
                adapter?.remove(adapter?.data?.indexOf(entity) ?: continue)
                return
            }
        }
    }

    /**
     * Updates the follow flag on every post by that user, then refreshes the whole list since
     * several rows may change.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        val targetUserId = event.userId ?: return
        val iter = adapter?.data?.iterator()
        while (iter != null && iter.hasNext()) {
            val entity = iter.next() ?: continue
            entity.obj ?: continue
            if (entity.obj is DynamicEntity && (entity.obj as DynamicEntity).userId == targetUserId
            ) {
                (entity.obj as DynamicEntity).isAttention = event.isAttention
            }
        }
        adapter?.notifyDataSetChanged()
    }

    @Subscribe
    fun onEventShareDynamic(event: EventShareSuccessForDynamic) {
        val dynamicId = event.dynamicId ?: return
        val index = adapter?.data?.indexOfFirst {
            it.obj is DynamicEntity && (it.obj as DynamicEntity).dynamicId == dynamicId
        } ?: return
        if (index < 0 || index >= (adapter?.data?.size ?: return)) {
            return
        }
        val entity = adapter?.data?.get(index) ?: return
        (entity.obj as DynamicEntity).apply {
            shareAmount += 1
            adapter?.notifyItemChanged(index)
        }
    }

    /**
     * Updates the first matching post with the new like state, "1" or "2", moves its count by one
     * and rebinds that row; exceptions are swallowed.
     */
    @Subscribe
    fun onEvent(event: EventDynamicGood) {
        try {
            if (event.dynamicId.isNullOrBlank() || adapter == null || adapter?.data.isNullOrEmpty()) {
                return
            }
            adapter?.data?.run {
                forEach {
                    if (it.obj is DynamicEntity && (it.obj as DynamicEntity).dynamicId == event.dynamicId) {
                        (it.obj as DynamicEntity).run {
                            isGood = if (event.isGood) "1" else "2"
                            if (event.isGood) {
                                goodAmount += 1
                            } else {
                                goodAmount -= 1
                            }
                            adapter?.run { notifyItemChanged(data.indexOf(it)) }
                        }
                        return
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Removes every post by the banned user; matches are collected first so the list is not
     * changed while forEach walks it.
     */
    @Subscribe
    fun onEvent(event: EventDynamicBanUserId) {
        val userId = event.userId ?: return
        val itemList = ArrayList<MultiItemEntity>()
        adapter?.data?.forEach {
            if (it == null || it.obj == null) {
                return@forEach
            }
            if (it.obj is DynamicEntity && (it.obj as DynamicEntity).userId == userId) {
                itemList.add(it)
            }
        }
        itemList.forEach {
            // Each row is removed by its current index, which shifts after every removal, so the
            // index is looked up again for each one.
            val index = adapter?.data?.indexOf(it) ?: return@forEach
            if (index < 0) {
                return@forEach
            }
            adapter?.remove(index)
        }
        itemList.clear()
    }

    /**
     * Removes the first post whose id matches the banned id, if any.
     */
    @Subscribe
    fun onEvent(event: EventDynamicBanId) {
        val dynamicId = event.dynamicId ?: return
        val entity: com.bribemex.kisslive.model.MultiItemEntity? =
            adapter?.data?.firstOrNull {
                if (it == null || it.obj == null) {
                    return@firstOrNull false
                }
                if (it.obj is DynamicEntity && (it.obj as? DynamicEntity)?.dynamicId == dynamicId) {
                    return@firstOrNull true
                }
                return@firstOrNull false
            }
        entity?.let {
            adapter?.remove(adapter?.data?.indexOf(it) ?: return)
        }
    }

    /**
     * Inserts a newly published post: at 1 when the last list-valued row (the banner) is at 0,
     * otherwise at 0, including when indexOfLast returns -1 because there is no banner.
     */
    fun updateComment(event: EventDynamicPublishSuccess) {
        val lastIndex = adapter?.data?.indexOfLast {
            it.obj is List<*>
        }
        lastIndex?.run {
            val addIndex = if (this == 0) this + 1 else 0
            event.dynamicEntity?.dynamicDetail?.let {
                adapter?.addData(addIndex, MultiItemEntity(it.type?.toInt() ?: 1, it))
            }
        }
    }
}
