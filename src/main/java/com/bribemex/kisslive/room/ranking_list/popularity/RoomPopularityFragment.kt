/*
 * Shows one tab of the popularity ranking as a refreshable, pageable list fed by an injected
 * presenter. Pull-to-refresh and load-more drive the presenter, whose results come back through
 * bindData. A first page replaces the list with one grouped top-three item followed by single
 * rows. Later pages append single rows and turn load-more off once a page comes back short. A
 * status field records whether the tab has loaded, so lazyLoadData starts the automatic first
 * refresh only once, and loadError resets it so a failed first load can be tried again.
 */
package com.bribemex.kisslive.room.ranking_list.popularity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespRoomPopularity
import com.bribemex.kisslive.presenter.view.ViewRoomPopularity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.ranking_list.LazyDataLoadStatusEnum
import com.bribemex.kisslive.room.ranking_list.LazyDataLoading
import com.bribemex.kisslive.ui.adapter.RoomContributeAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import javax.inject.Inject

/**
 * 人气榜 (子界面)
 */
@Layout(R.layout.layout_room_popularity_fragment)
class RoomPopularityFragment : DaggerBaseFragment(), ViewRoomPopularity, LazyDataLoading {
    @Inject
    @JvmField
    var presenter: PresenterRoomPopularity? = null

    //Adapter
    var adapter: RoomContributeAdapter? = null

    //数据加载状态
    private var lazyDataLoadStatus = LazyDataLoadStatusEnum.UNLOAD

    /**
     * The type comes from the "type" argument set by the parent pager and is sent with every
     * request; if arguments is null, Kotlin's toString on the null result gives the text "null".
     */
    override fun initData() {
        presenter?.type = arguments?.getString("type", "").toString()
    }

    override fun initView(view: View?) {
        //Adapter
        adapter = RoomContributeAdapter(ArrayList())
        //Item 点击事件
        adapter?.setOnItemClickListener { _, _, position ->
            if (adapter?.data?.get(position) != null && adapter?.data?.get(position)?.obj != null && adapter?.data?.get(position)?.obj is RespRoomPopularity.PopularityListEntity) {
                Navigator.navToProfile(context,(adapter?.data?.get(position)?.obj as RespRoomPopularity.PopularityListEntity).userId)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        //加载回调
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }
        })
        
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)

    }

    /**
     * readClear is true when the presenter requested offset 0, which is the case after a refresh.
     */
    override fun bindData(t: RespRoomPopularity?, readClear: Boolean) {
        DebugLog.e("ONIYPGOGYPXR", "_")
        DebugLog.e("ONIYPGOGYPXR", "人气榜 (子界面) : type = ${presenter?.type} , 数据加载成功 --> isRefresh = $readClear")

        // Marking success stops lazyLoadData from starting another automatic refresh when the tab
        // is selected again.
        lazyDataLoadStatus = LazyDataLoadStatusEnum.LOAD_SUCCESS

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        t?.let {
            // A first page whose list is null or empty keeps the old items and the current
            // load-more setting.
            if (readClear){
                if (!CollectionUtil.isEmpty(it.popularityList)) {
                    //清空数据
                    adapter?.data?.clear()

                    //Init obj list
                    val list = ArrayList<MultiItemEntity>()
                    val first3List = ArrayList<RespRoomPopularity.PopularityListEntity>()

                    //Set group list data
                    for ((index, obj) in it.popularityList!!.withIndex()){
                        when(index){
                            0 -> {
                                first3List.add(obj)
                            }
                            1 -> {
                                first3List.add(obj)
                            }
                            2 -> {
                                first3List.add(obj)
                            }
                            else -> {
                                list.add(MultiItemEntity(0, obj))
                            }
                        }
                    }
                    // With fewer than three records the group holds what there is; it is added
                    // before the other rows so it appears at the top.
                    if (first3List.isNotEmpty()) adapter?.addData(MultiItemEntity(1, first3List))

                    //Set list data
                    for (obj in list) adapter?.addData(obj)

                    // A non-empty first page turns load-more back on after an earlier short page
                    // turned it off.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
            }else{
                //非空判断
                if (!CollectionUtil.isEmpty(it.popularityList)) {
                    it.popularityList.apply {
                        for (obj in this!!){
                            adapter?.addData(MultiItemEntity(0, obj))
                        }
                    }
                }

                // Only the load-more indicator is finished here, because the refresh indicator was
                // finished above.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                // A page shorter than rows (20 unless changed, and 20 if the presenter is null)
                // means there is no more data. For example, 12 records turn load-more off until
                // the next non-empty first page.
                if ((it.popularityList?.size ?: 0) < (presenter?.rows ?: 20)) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
            }
        }

    }

    /**
     * Only a load still in LOADING returns to UNLOAD, so lazyLoadData can retry. LOAD_SUCCESS is
     * kept, so a failed later page does not start another automatic refresh.
     */
    override fun loadError() {
        if (lazyDataLoadStatus == LazyDataLoadStatusEnum.LOADING){
            lazyDataLoadStatus = LazyDataLoadStatusEnum.UNLOAD
        }

        // Both indicators are finished because the error may come from either a refresh or a
        // load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    override fun showLoading() {
        // The animation is built with the room controller's context; if none is available the
        // method returns without showing anything.
        val rc = RoomDataCenter.getInstance().controller.mContext?.get() ?: return

        val gifFromAssets = AssetStreamLoader(rc, "loading.webp")
        val gifDrawable = WebPDrawable(gifFromAssets)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(gifDrawable)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
    }

    override fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    /**
     * 延迟加载渲染数据
     */
    override fun lazyLoadData() {
        // The first load runs once per tab. autoRefresh fires onRefresh, so the request goes
        // through presenter.refresh.
        if (lazyDataLoadStatus == LazyDataLoadStatusEnum.UNLOAD){
            DebugLog.e("ONIYPGOGYPXR", "_")
            DebugLog.e("ONIYPGOGYPXR", "人气榜 (子界面) : type = ${presenter?.type} , 开始加载数据 -->")
            lazyDataLoadStatus = LazyDataLoadStatusEnum.LOADING

            //刷新数据
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

}
