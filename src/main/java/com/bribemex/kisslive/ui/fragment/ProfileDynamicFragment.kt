/*
 * Shows a user's posts as a paged list with inline video autoplay, driven by the injected
 * presenter, which calls bindData, loadError, doGoodSuccess and deleteSuccess back through the
 * view interface. initView sets the presenter's userId from the arguments, wires load-more and
 * then requests the first page; bindData builds the adapter on the first non-empty page and
 * replaces or appends items after that. A scroll listener picks which video row should play and
 * shares the ExoPlayerManager with the adapter, while lifecycle callbacks pause and release that
 * player. EventBus subscriptions, registered in initData and removed in onDestroy, keep rows in
 * step with deletes, shares and follow changes made elsewhere.
 */
package com.bribemex.kisslive.ui.fragment

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventDynamicDeleteSuccess
import com.bribemex.kisslive.eventbus.EventShareSuccessForDynamic
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespDynamicList
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterProfileDynamic
import com.bribemex.kisslive.presenter.view.ViewProfileDynamic
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicListAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import javax.inject.Inject

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.fragment_profile_dynamic.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 个人主页动态列表
 */
@Layout(R.layout.fragment_profile_dynamic)
class ProfileDynamicFragment : DaggerBaseFragment(), ViewProfileDynamic {

    /**
     * Field-injected and nullable: after onDetach it is null, so every later call through it,
     * including adapter listener callbacks, becomes a no-op.
     */
    @Inject
    @JvmField
    var presenter: PresenterProfileDynamic? = null
    /**
     * Stays null until bindData receives a first page with at least one post, so code that reads
     * it before then does nothing.
     */
    var adapter: DynamicListAdapter? = null

    // 视频播放管理器
    var exoPlayerManager = ExoPlayerManager()

    /**
     * The presenter is destroyed on detach, not in onDestroy, so network results arriving after
     * detach find no presenter to act on.
     */
    override fun onDetach() {
        super.onDetach()
        presenter?.onDestroy()
        presenter = null
    }

    /**
     * The isRegistered guard stops a second register call for the same subscriber when initData
     * runs again.
     */
    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView(view: View?) {
        // userId is set before refreshData is called below; the bottom margin only applies when
        // the viewed profile isn't the signed-in account.
        presenter?.userId = arguments?.getString("userId")
        if (presenter?.userId != UserAccountProvider.instance().userId) {
            this.recycler?.layoutParams = (this.recycler?.layoutParams as FrameLayout.LayoutParams?)?.apply {
                this.bottomMargin = 64.dpInt
            }
        }

        // Pull-to-refresh is switched off just below, so only the load-more callback does
        // anything, and it asks for the next page.
        this.refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // do nothing
            }
        })
        this.refreshLayout?.setEnableRefresh(false)
        this.refreshLayout?.setEnableLoadMore(true)
        // Requests the first page; its result comes back through bindData with nextPage set to
        // true.
        presenter?.refreshData()

        recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Adapter position of the row marked to play, or -1 when none is marked; shared by
            // both scroll callbacks.
            private var currentPlayingPosition = -1

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only runs when scrolling stops and the fragment is really on screen, so flings
                // and hidden tabs never start playback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isFragmentReallyVisible(this@ProfileDynamicFragment)) {
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    if (firstVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                        DebugLog.e("滑动监听", "first=$firstVisibleItemPosition,last=$lastVisibleItemPosition")
                        // Walks the visible range top to bottom and stops at the first completely
                        // visible video row. Example: first=3, last=6, row 4 is text and row 5 is
                        // video, both fully shown, so row 5 becomes the playing row and rows 6
                        // onward are not checked.
                        for (i in min(firstVisibleItemPosition, lastVisibleItemPosition)..max(firstVisibleItemPosition, lastVisibleItemPosition)) {
                            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                            if (viewHolder != null && isCompletelyVisible(recyclerView, viewHolder.itemView)) {
                                val dynamicEntity = adapter?.data?.get(i)?.obj
                                if (dynamicEntity != null) {
                                    if (dynamicEntity is DynamicEntity) {
                                        // Video rows are recognised by item type, which bindData
                                        // set from the post's type string.
                                        val isVideo = adapter?.data?.get(i)?.itemType == Constants.DynamicType.VIDEO.value
                                        if (isVideo) {
                                            // Re-marking the same row is skipped so an idle scroll
                                            // doesn't rebind a video that is already playing.
                                            if (currentPlayingPosition != i) {
                                                currentPlayingPosition = i
                                                (adapter?.data?.get(i)?.obj as DynamicEntity).needPlayVideo = true
                                                adapter?.notifyItemChanged(i)
                                            }
                                            // Returning here, even when the row was already
                                            // playing, keeps the release below for the case where
                                            // no video row is fully visible.
                                            return
                                        }
                                    }
                                }

                            }
                        }
                        // Reached only when the visible range had no fully visible video row, so
                        // any current player is released and the marker cleared.
                        if (currentPlayingPosition != RecyclerView.NO_POSITION) {
                            exoPlayerManager.release()
                            currentPlayingPosition = RecyclerView.NO_POSITION
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // While the playing row's holder exists but has slid partly out of view, the row
                // is unmarked and rebound; a missing holder counts as still visible.
                val disVisible = recyclerView.findViewHolderForAdapterPosition(currentPlayingPosition)?.let {
                    !isCompletelyVisible(recyclerView, it.itemView)
                } ?: false
                if (disVisible) {
                    // Bound check keeps a stale position from indexing past a list that shrank
                    // after a delete.
                    if (currentPlayingPosition < (adapter?.data?.size ?: 0)) {
                        (adapter?.data?.get(currentPlayingPosition)?.obj as? DynamicEntity)?.needPlayVideo = false
                        adapter?.notifyItemChanged(currentPlayingPosition)
                    }
                    currentPlayingPosition = RecyclerView.NO_POSITION
                }
            }
        })
    }

    /**
     * nextPage true means a fresh first page that replaces the list, and false means a following
     * page that is appended. An empty fresh page shows the empty view, while an empty following
     * page marks the end of data.
     */
    override fun bindData(value: RespDynamicList, nextPage: Boolean) {
        if (nextPage) {
            if (!CollectionUtil.isEmpty(value.dynamicList)) {
                val entityList = ArrayList<MultiItemEntity>()
                value.dynamicList?.forEach {
                    // The post's type string becomes the row's item type, falling back to 1 when
                    // the type is null.
                    entityList.add(MultiItemEntity(it.type?.toInt() ?: 1, it))
                }
                // The adapter, its click handling and the layout manager are created only once, on
                // the first non-empty page; later fresh pages just swap the data.
                if (adapter == null) {
                    adapter = DynamicListAdapter(activity as? BaseActivity, entityList,exoPlayerManager).apply {
                        this.setOnItemClickListener { _, _, position ->
                            if (TouchUtil.isFastClick()) {
                                return@setOnItemClickListener
                            }
                            // Rows whose object is not a DynamicEntity are ignored on click.
                            val entity = (adapter?.data?.get(position)?.obj ?: return@setOnItemClickListener) as? DynamicEntity ?: return@setOnItemClickListener
                            // Types are compared as strings of the enum's int value: warm-up rows
                            // open their activity details, active rows open the activity page, and
                            // every other row opens the post's detail page.
                            if (Constants.DynamicType.WARM_UP.value.toString() == entity.type) {
                                if (!entity.activityId.isNullOrBlank()) {
                                    Navigator.nav2WrapUpDetails(context, entity.activityId)
                                }
                            } else if (Constants.DynamicType.ACTIVE.value.toString() == entity.type) {
                                Navigator.navToHtmlFullScreen(context, entity.activityUrl, "")
                            } else {
                                if (!entity.dynamicId.isNullOrBlank()) {
                                    Navigator.nav2DynamicDetail(context, entity.dynamicId, false)
                                }
                            }
                        }
                        // Row actions are passed straight to the presenter; results return through
                        // doGoodSuccess, deleteSuccess and doAttentionFailed.
                        this.listener = object : DynamicListAdapter.DynamicListener {
                            override fun doAttention(userId: String, position: Int) {
                                presenter?.doAttention(userId)
                            }

                            override fun banUser(userId: String) {
                                presenter?.banUser(userId)
                            }

                            override fun banContent(dynamicId: String) {
                                presenter?.banContent(dynamicId)
                            }

                            override fun delete(dynamicId: String, position: Int) {
                                presenter?.delete(dynamicId, position)
                            }

                            override fun doGood(dynamicId: String, isGood: Boolean, position: Int) {
                                presenter?.doGood(dynamicId, isGood, position)
                            }

                            override fun report(dynamicId: String, type: String) {
                                presenter?.report(dynamicId, type)
                            }
                        }
                        // Binding attaches the adapter to the list before the vertical layout
                        // manager is set.
                        this.bindToRecyclerView(recycler)
                        this@ProfileDynamicFragment.recycler?.layoutManager = LinearLayoutManager(this@ProfileDynamicFragment.context, LinearLayoutManager.VERTICAL, false)
                        ViewUtil.setNoFlash(recycler)
                    }
                } else {
                    this.adapter?.resetNewData(entityList)
                }
                // Load-more is re-enabled because showEmpty turns it off on an earlier empty page.
                refreshLayout?.setEnableLoadMore(true)
                hideEmpty()
            } else {
                showEmpty()
            }
            // Closes any refresh state after a fresh page, whether it was empty or not.
            refreshLayout?.finishRefresh()
        } else {
            if (!CollectionUtil.isEmpty(value.dynamicList)) {
                val entityList = ArrayList<MultiItemEntity>()
                value.dynamicList?.forEach {
                    entityList.add(MultiItemEntity(it.type?.toInt() ?: 1, it))
                }
                // Appended items keep their order after the rows already shown.
                adapter?.addData(entityList)
                refreshLayout?.finishLoadMore()
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun doAttentionFailed(message: String) {
        DialogProvider.showCommonDialog(message, resources.getString(R.string.confirm))
            .show(childFragmentManager, "DoAttentionFailedDialog", activity)
    }

    /**
     * The like flag is stored as "1" for liked and "2" for not liked, and the count moves by one;
     * for example goodAmount 10 becomes 11 on a like and 9 on an unlike.
     */
    override fun doGoodSuccess(isGood: Boolean, position: Int) {
        adapter?.let {
            // A row with a null object returns early; a non-DynamicEntity object at this position
            // would fail the cast.
            val dynamicEntity = (it.data[position]?.obj ?: return) as DynamicEntity
            dynamicEntity.isGood = when (isGood) {
                true -> "1"
                else -> "2"
            }
            val likeCountV1 = dynamicEntity.goodAmount
            val likeCountV2 = when (isGood) {
                true -> likeCountV1 + 1
                else -> likeCountV1 - 1
            }
            dynamicEntity.goodAmount = likeCountV2

            // The row's views are updated in place instead of rebinding it; when a lookup gives
            // null, only the entity holds the new values.
            val tvZan = it.getViewByPosition(position, R.id.like_number) as TextView?
            tvZan?.text = "${dynamicEntity.goodAmount}"
            // The row's heart shows the new state, and its tap sends the opposite, so the next tap
            // undoes the like.
            it.getViewByPosition(position, R.id.like_image)?.isSelected = isGood
        }
    }

    /**
     * Both states are closed so neither the refresh nor the load-more spinner stays stuck after a
     * failed request.
     */
    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    @Subscribe
    fun onEvent(event: EventDynamicDeleteSuccess) {
        // A blank id, no matching row or any exception all fall back to reloading the first page.
        try {
            val dynamicId = event.dynamicId
            if (dynamicId.isNullOrBlank()) {
                presenter?.refreshData()
            } else {
                var position = -1
                // Only text, image and warm-up rows are matched by id; when several rows share the
                // id, the last one wins.
                adapter?.data?.forEachIndexed { index, dynamicEntity ->
                    if (Constants.DynamicType.TEXT.value == dynamicEntity.type
                        || Constants.DynamicType.IMAGE.value == dynamicEntity.type
                        || Constants.DynamicType.WARM_UP.value == dynamicEntity.type) {
                        val entity = dynamicEntity.obj as DynamicEntity
                        if (entity.dynamicId.equals(event.dynamicId)) {
                            position = index
                        }
                    }
                }
                if (position != -1) {
                    adapter?.remove(position)
                } else {
                    presenter?.refreshData()
                }
            }
        } catch (e: Exception) {
            presenter?.refreshData()
        }
    }

    /**
     * Adds one to the first row whose post id matches, and redraws just that row; a null id or
     * missing adapter does nothing.
     */
    @Subscribe
    fun onEventShareDynamic(event: EventShareSuccessForDynamic) {
        val dynamicId = event.dynamicId
        if (dynamicId != null) {
            val list = adapter?.data
            if (list != null) {
                val targetIndex = list.indexOfFirst {
                    val dynamic = it.obj
                    dynamic is DynamicEntity && dynamic.dynamicId == dynamicId
                }
                // indexOfFirst returns -1 when nothing matches, which this check rejects.
                if (targetIndex >= 0 && targetIndex < list.size) {
                    val dynamic = list[targetIndex].obj as DynamicEntity
                    dynamic.shareAmount += 1
                    adapter?.notifyItemChanged(targetIndex)
                }
            }
        }
    }

    /**
     * Pausing keeps the player so playback can resume, whereas onStop releases it fully.
     */
    override fun onPause() {
        super.onPause()
        // 在页面暂停时暂停播放
        exoPlayerManager.pause()
    }

    override fun onStop() {
        super.onStop()
        // 在页面停止时释放播放器
        exoPlayerManager.release()
    }

    /**
     * Rebinding every row on return lets the rows show state that changed while the fragment was
     * hidden.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Fragment变得可见时刷新列表
        adapter?.notifyDataSetChanged()
    }

    /**
     * Unregistering here pairs with the register in initData, so events stop once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Events for any other user are ignored; for this profile's user every DynamicEntity row takes
     * the new follow state.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        val userId = event.userId
        if (userId != presenter?.userId) {
            return
        }
        adapter?.let {
            // A failure partway through the loop is swallowed, and the list is still redrawn with
            // whatever was updated.
            try {
                it.data.forEach {
                    val content = it.obj
                    if (content is DynamicEntity) {
                        content.isAttention = event.isAttention
                    }
                }
            } catch (e: Exception) {

            }
            it.notifyDataSetChanged()
        }
    }

    /**
     * Public hook for the host screen to show the background layer.
     */
    fun showSVipBg() {
        this.familyLayBg?.visible()
    }

    /**
     * Compares the child's top and bottom with the list's own top and bottom. Example: with list
     * top 0 and bottom 1600, a row spanning 1500 to 1700 is not completely visible.
     */
    private fun isCompletelyVisible(recyclerView: RecyclerView, view: View): Boolean {
        val top = recyclerView.top
        val bottom = recyclerView.bottom

        val viewTop = view.top
        val viewBottom = view.bottom

        return viewTop >= top && viewBottom <= bottom
    }

    /**
     * Public hook for the host to scroll the list back to the first row.
     */
    fun smoothTop() {
        this.recycler?.smoothScrollToPosition(0)
    }

    /**
     * Load-more is turned off so an empty list can't trigger page requests; a later non-empty
     * first page turns it back on.
     */
    private fun showEmpty() {
        this.emptyLay?.visible()
        this.refreshLayout?.setEnableLoadMore(false)
    }

    private fun hideEmpty() {
        emptyLay?.gone()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Gives the presenter a context; null once the fragment is detached.
     */
    override fun context(): Context? {
        return context
    }

    /**
     * The fragment itself serves as the lifecycle owner for the presenter.
     */
    override fun getLifeCycle(): LifecycleOwner? {
        return this
    }

    /**
     * Called after a delete started from a row's listener succeeds, removing the row at the
     * position passed to presenter.delete.
     */
    override fun deleteSuccess(position: Int) {
        adapter?.remove(position)
    }
}
