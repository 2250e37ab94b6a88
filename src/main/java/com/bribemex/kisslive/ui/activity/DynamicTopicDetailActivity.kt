/*
 * Shows one topic: a header with title, banner, description and two counters, and below it a paged
 * list of dynamic posts. initData reads the topic from the intent, gives its id to the presenter
 * and starts a refresh. The refresh and load-more callbacks call the presenter, and results come
 * back through bindData with a refresh flag. Row actions go from the adapter's listener to the
 * presenter and return through the success callbacks that patch adapter rows. EventBus is
 * registered in initData and unregistered in onDestroy; its events remove rows or trigger a
 * refresh.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDynamicBanId
import com.bribemex.kisslive.eventbus.EventDynamicBanUserId
import com.bribemex.kisslive.eventbus.EventDynamicPublishSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DynamicEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.TopicEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespTopicDetail
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterDynamicTopicDetail
import com.bribemex.kisslive.presenter.view.ViewDynamicTopicDetail
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicListAdapter
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownSVGAImageView
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGACallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.oldbanner.OldBanner

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener


import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.scwang.smartrefresh.layout.api.RefreshLayout

@Layout(R.layout.activity_dynamic_topic_detail)
class DynamicTopicDetailActivity : DaggerBaseActivity(), ViewDynamicTopicDetail {

    @JvmField
    @Inject
    var presenter: PresenterDynamicTopicDetail? = null
    /**
     * Stays null until the first refresh that returns posts, so addData, remove and the event
     * handlers are no-ops before then.
     */
    private var adapter: DynamicListAdapter? = null

    /**
     * When refresh is true, the header and the whole list are replaced; when it is false, one more
     * page is appended.
     */
    override fun bindData(value: RespTopicDetail, refresh: Boolean) {
        if (refresh) {
            findViewById<TextView>(R.id.titleTv)?.text = value.title
            // A null or empty bannerList hides the banner entirely.
            if (value.bannerList.isNullOrEmpty()) {
                findViewById<OldBanner>(R.id.banner)?.visibility = View.GONE
            } else {
                findViewById<OldBanner>(R.id.banner)?.visibility = View.VISIBLE
                // URLs are added in bannerList order, so the index passed to the banner click
                // listener selects the matching bannerList entry.
                val list = ArrayList<String>()
                value.bannerList!!.forEach {
                    list.add(StringUtil.getImageUrl(it.imageUrl, ""))
                }
                findViewById<OldBanner>(R.id.banner)?.setOnBannerListener {
                    NavUtil.nav(mContext, value.bannerList!![it])
                }
                findViewById<OldBanner>(R.id.banner)?.update(list)
            }
            findViewById<TextView>(R.id.descTv)?.text = value.topicDesc
            // Replaces the literal ${amount} placeholder in the resource text (the backslash keeps
            // Kotlin from interpolating it). For example, a joinAmount of "12" turns each
            // ${amount} into "12"; a null amount leaves it blank.
            findViewById<TextView>(R.id.usersTv)?.text = mContext?.resources?.getString(R.string.dynamic_topic_join)?.replace("\${amount}", value.joinAmount
                    ?: "", false)
            findViewById<TextView>(R.id.amountTv)?.text = mContext?.resources?.getString(R.string.dynamic_topic_amount)?.replace("\${amount}", value.dynamicAmount
                    ?: "", false)
            if (!CollectionUtil.isEmpty(value.dynamicList)) {
                val list = ArrayList<MultiItemEntity>()
                value.dynamicList?.forEach {
                    // The row's view type is the entity's type string parsed with toInt. A null
                    // type gives 1, and a non-numeric string throws NumberFormatException.
                    list.add(MultiItemEntity(it.type?.toInt() ?: 1, it))
                }
                // The first non-empty refresh builds the adapter, wires its clicks and binds it to
                // the RecyclerView. Later refreshes only swap the data.
                if (adapter == null) {
                    adapter = DynamicListAdapter(this, list, ExoPlayerManager())
                    adapter?.setOnItemClickListener { _, _, position ->
                        if (TouchUtil.isFastClick()) {
                            return@setOnItemClickListener
                        }
                        val t = adapter?.data?.get(position)?.obj
                        if (t is DynamicEntity) {
                            // ACTIVE posts are compared through the enum value's string form and
                            // open their activityUrl full screen; every other type opens the post
                            // detail.
                            if (t.type == Constants.DynamicType.ACTIVE.value.toString()) {
                                Navigator.navToHtmlFullScreen(mContext, t.activityUrl, "")
                            } else {
                                Navigator.nav2DynamicDetail(mContext, t.dynamicId, false)
                            }
                        }
                    }
                    // Each menu action is forwarded to the presenter together with its row
                    // position. deleteSuccess, doAttentionSuccess and doGoodSuccess later use that
                    // position.
                    adapter?.listener = object : DynamicListAdapter.DynamicListener {
                        override fun banContent(dynamicId: String) {
                            presenter?.banContent(dynamicId)
                        }

                        override fun banUser(userId: String) {
                            presenter?.banUser(userId)
                        }

                        override fun delete(dynamicId: String, position: Int) {
                            presenter?.delete(dynamicId, position)
                        }

                        override fun doAttention(userId: String, position: Int) {
                            presenter?.doAttention(userId, position)
                        }

                        override fun doGood(dynamicId: String, isGood: Boolean, position: Int) {
                            presenter?.doGood(dynamicId, isGood, position)
                        }

                        override fun report(dynamicId: String, type: String) {
                            presenter?.report(dynamicId, type)
                        }
                    }
                    adapter?.bindToRecyclerView(findViewById(R.id.recycler))
                    findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                    ViewUtil.setNoFlash(findViewById(R.id.recycler))
                } else {
                    adapter?.resetNewData(list)
                }
                // Load-more is off after initView and is turned on only once a refresh has
                // returned posts.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                hideEmpty()
            } else {
                // An empty refresh clears the list. Before the adapter exists this does nothing.
                adapter?.resetNewData(ArrayList<MultiItemEntity>())
                showEmpty()
            }
            // Runs after both branches so the refresh spinner always stops.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            // A load-more page with no posts calls finishLoadMoreWithNoMoreData instead of
            // appending, which marks the end of the list for SmartRefreshLayout.
            if (!CollectionUtil.isEmpty(value.dynamicList)) {
                val list = ArrayList<MultiItemEntity>()
                value.dynamicList?.forEach {
                    list.add(MultiItemEntity(it.type?.toInt() ?: 1, it))
                }
                adapter?.addData(list)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * Gives the presenter the activity's context.
     */
    override fun context(): Context? {
        return mContext
    }

    /**
     * Removes the row at the position originally passed to presenter.delete.
     */
    override fun deleteSuccess(position: Int) {
        adapter?.remove(position)
    }

    override fun doAttentionFailed(message: String) {
        DialogProvider.showCommonDialog(message, resources.getString(R.string.confirm)).show(supportFragmentManager, "DoAttentionFailedDialog", this)
    }

    /**
     * Marks the tapped row and every other row by the same userId as followed ("1"), then redraws
     * all rows. A bad index or cast is swallowed, so notifyDataSetChanged still runs.
     */
    override fun doAttentionSuccess(userId: String, position: Int) {
        adapter?.apply {
            try {
                val entity = this.data[position]?.obj as DynamicEntity?
                entity?.isAttention = "1"
                this.data.forEach {
                    if (it.obj is DynamicEntity && (it.obj as DynamicEntity).userId == userId) {
                        (it.obj as DynamicEntity).isAttention = "1"
                    }
                }
            } catch (e: Exception) {
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Updates the entity and the row's visible views in place without a rebind. For example, with
     * goodAmount 5, a like gives 6 and isGood "1", and an unlike gives 4 and "2". If the row is
     * off screen, getViewByPosition returns null and only the entity changes.
     */
    override fun doGoodSuccess(isGood: Boolean, position: Int) {
        adapter?.apply {
            val entity = this.data[position]?.obj as DynamicEntity? ?: return@apply
            entity.isGood = if (isGood) "1" else "2"
            entity.goodAmount = if (isGood) entity.goodAmount + 1 else entity.goodAmount - 1
            (getViewByPosition(position, R.id.goodTv) as TextView?)?.text = entity.goodAmount.toString()
            // The row's shown Like is like_image with like_number, as in the Moments list.
            (getViewByPosition(position, R.id.like_number) as TextView?)?.text = entity.goodAmount.toString()
            getViewByPosition(position, R.id.like_image)?.isSelected = isGood
            ((getViewByPosition(position, R.id.goodIv)) as TouchDownSVGAImageView?)?.let {
                if (isGood) {
                    try {
                        it.setOnClickListener(null)
                        SimpleSVGAManage.decodeFromAssetsAndAutoPlay(it, "dynamic_good.svga")
                        it.setCallback(object : SVGACallback {
                            override fun onFinished() {
                                it.isSelected = true
                                it.setImageDrawable(it.context?.resources?.getDrawable(R.drawable.selector_dynamic_good))
                                it.setOnClickListener {
                                    val dynamicId = entity.dynamicId
                                    if (dynamicId != null && presenter != null) {
                                        presenter!!.doGood(dynamicId, !it.isSelected, position)
                                    }
                                }
                            }

                            override fun onPause() {

                            }

                            override fun onRepeat() {

                            }

                            override fun onStep(frame: Int, percentage: Double) {

                            }
                        })

                    } catch (e: Exception) {
                    }
                } else {
                    // An unlike only clears the selected state; no animation plays.
                    it.isSelected = false
                }
            }
        }
    }

    override fun hideLoading() {

    }

    /**
     * EventBus is registered only if not yet registered, so a repeat call cannot register twice.
     */
    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A missing extra becomes an empty string, skips parsing and leaves topicId unset, so the
        // activity closes below.
        val topicJson = intent?.getStringExtra("topicJson") ?: ""
        if (!topicJson.isBlank()) {
            val topic = GsonManager.getDefaultGson().fromJson(topicJson, TopicEntity::class.java)
            presenter?.topicId = topic?.topicId ?: ""
            findViewById<TouchDownImageView>(R.id.dynamicPublishIv)?.setOnClickListener {
                Navigator.nav2PublishDynamic(this, topic)
            }
        }
        // An unset or blank topicId closes the screen. Otherwise autoRefresh fires onRefresh,
        // which loads the first page.
        if (presenter?.topicId.isNullOrBlank()) {
            finishActivity()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

    override fun initView() {
        setupSystemBar()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            // Logs a behavior event before closing the screen.
            AppApi.uploadBehavior("话题", null, "点击", "返回")
            finishActivity()
        }
        findViewById<SystemBarPlaceHolder>(R.id.systemBar).initHeight()
        // The banner starts with one null image entry, the loader holds the default banner
        // drawable, and pages turn every 5000 ms until bindData supplies real URLs.
        findViewById<OldBanner>(R.id.banner)?.setImageLoader(GlideImageLoader(resources.getDrawable(R.mipmap.ic_default_banner)))?.setImages(mutableListOf(*arrayOfNulls<Any>(1)))?.setDelayTime(5000)?.start()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            // Pull-down refresh asks the presenter for the first page, and pull-up asks for the
            // next page. Both answers arrive in bindData.
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    presenter?.refreshData()
                    AppApi.uploadBehavior("话题", null, "点击", "下拉刷新")
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    presenter?.loadData()
                }
            })
        }
        // The counters show 0 until the first refresh fills them in.
        findViewById<TextView>(R.id.usersTv)?.text = mContext?.resources?.getString(R.string.dynamic_topic_join)?.replace("\${amount}", "0", false)
        findViewById<TextView>(R.id.amountTv)?.text = mContext?.resources?.getString(R.string.dynamic_topic_amount)?.replace("\${amount}", "0", false)
    }

    override fun loadError() {

    }

    /**
     * Detaches the layout manager and adapter and removes the RecyclerView from its parent, so the
     * list no longer holds rows. Nulling presenter and adapter makes any late callbacks do
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        try {
            findViewById<RecyclerView>(R.id.recycler)?.layoutManager = null
            findViewById<RecyclerView>(R.id.recycler)?.adapter = null

            findViewById<RecyclerView>(R.id.recycler)?.parent?.let {
                if (it is ViewGroup) {
                    it.removeView(findViewById(R.id.recycler))
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        presenter = null
        adapter = null
    }

    /**
     * Removes the first row whose dynamicId matches. The return leaves the whole handler right
     * after the removal, so forEach never continues over the list it has just changed.
     */
    @Subscribe
    fun onEvent(event: EventDynamicBanId) {
        event.dynamicId?.let {
            adapter?.data?.forEach { item ->
                val obj = item?.obj
                if (obj is DynamicEntity && obj.dynamicId == it) {
                    adapter?.apply {
                        remove(data.indexOf(item))
                    }
                    return
                }
            }
        }
    }

    /**
     * Rebinds every row each time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Matching rows are collected first and removed afterwards, so the data list is never changed
     * while forEach walks it.
     */
    @Subscribe
    fun onEvent(event: EventDynamicBanUserId) {
        event.userId?.let {
            val deleteList = ArrayList<MultiItemEntity>()
            adapter?.data?.forEach { item ->
                val obj = item?.obj
                if (obj is DynamicEntity && obj.userId == it) {
                    deleteList.add(item)
                }
            }
            deleteList.forEach { item ->
                val position = adapter?.data?.indexOf(item)
                if (position != null && position != -1) {
                    adapter?.apply {
                        remove(position)
                    }
                }
            }
            deleteList.clear()
        }
    }

    /**
     * Publishing a post triggers a full refresh, so the list and counters are reloaded from the
     * first page.
     */
    @Subscribe
    fun onEvent(event: EventDynamicPublishSuccess) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }


    override fun showLoading() {

    }

    private fun hideEmpty() {

    }

    private fun showEmpty() {

    }
}
