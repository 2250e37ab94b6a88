/*
 * Shows one contribution ranking list, whose type comes from the fragment arguments, and passes
 * paging gestures to PresenterRoomContribute. lazyLoadData starts the first load once through the
 * refresh layout's auto-refresh. bindData then either rebuilds the list, with the first three
 * users grouped into a single item, or appends a further page. lazyDataLoadStatus tracks this
 * across calls, and loadError resets it so a failed first load can be started again.
 */
package com.bribemex.kisslive.room.ranking_list.contribute

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespRoomContribute
import com.bribemex.kisslive.presenter.view.ViewRoomContribute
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
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.layout_room_contribute_fragment)
class RoomContributeFragment : DaggerBaseFragment(), ViewRoomContribute, LazyDataLoading {
    @JvmField
    @Inject
    var presenter: PresenterRoomContribute? = null
    var adapter: RoomContributeAdapter? = null

    /**
     * Goes UNLOAD, then LOADING, then LOAD_SUCCESS. loadError sets it back to UNLOAD from LOADING
     * only.
     */
    private var lazyDataLoadStatus = LazyDataLoadStatusEnum.UNLOAD


    override fun initData() {
        presenter?.type = arguments?.getString("type", "").toString()
    }

    override fun initView(rootView: View?) {
        adapter = RoomContributeAdapter(ArrayList())
        // Only items whose obj is a UserEntity open a profile. The top-three item holds a list, so
        // a tap on it does nothing here.
        adapter?.setOnItemClickListener { _, _, position ->
            val obj = this.adapter?.data?.get(position) as MultiItemEntity?
            obj?.obj?.let {
                if (it is UserEntity) {
                    Navigator.navToProfile(context, it.userId)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A pull-to-refresh resets the presenter's offset to 0. A load-more continues from the
        // offset reached so far.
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

    override fun lazyLoadData() {
        // Repeated page selections do nothing once a load has started or succeeded, so each tab
        // loads only once unless its first attempt failed.
        if (lazyDataLoadStatus == LazyDataLoadStatusEnum.UNLOAD) {
            DebugLog.e("ONIYPGOGYPXR","_")
            DebugLog.e("ONIYPGOGYPXR","贡献榜 (子界面) : type = ${presenter?.type} , 开始加载数据 -->")
            lazyDataLoadStatus = LazyDataLoadStatusEnum.LOADING

            // autoRefresh triggers onRefresh above, which reaches presenter.refresh, so the first
            // load takes the same path as a manual pull.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

    override fun bindData(data: RespRoomContribute?, isRefresh: Boolean) {
        DebugLog.e("ONIYPGOGYPXR","_")
        DebugLog.e("ONIYPGOGYPXR","贡献榜 (子界面) : type = ${presenter?.type} , 数据加载成功 --> isRefresh = $isRefresh")

        lazyDataLoadStatus = LazyDataLoadStatusEnum.LOAD_SUCCESS

        // Both are ended, as in loadError: a load-more sent while the offset is still 0 (the first
        // page was empty) comes back as a refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

        // A null response only ends the spinners and leaves the list as it was.
        if (data != null) {
            if (isRefresh) {
                //刷新数据
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                adapter?.getData()?.clear()
                adapter?.notifyDataSetChanged()
                if (!CollectionUtil.isEmpty(data.costList)) {

                    val normalInitializeFeedList: MutableList<MultiItemEntity> = ArrayList()
                    val top3List: MutableList<UserEntity> = ArrayList()
                    // The first three entries become one type-1 item and the rest become type-0
                    // rows. For example, 5 entries give one top-three item followed by 2 single
                    // rows, and 2 entries give only the top-three item.
                    data.costList?.forEachIndexed { index, userEntity ->
                        when (index) {
                            0, 1, 2 -> {
                                top3List.add(userEntity)
                            }
                            else -> {
                                val feedItem: MultiItemEntity = MultiItemEntity(0, userEntity)
                                normalInitializeFeedList.add(feedItem)
                            }
                        }
                    }
                    if (!top3List.isEmpty()) {
                        adapter?.addData(MultiItemEntity(1, top3List))
                    }
                    if (!normalInitializeFeedList.isEmpty()) {
                        normalInitializeFeedList.forEach {
                            adapter?.addData(it)
                        }
                    }
                }
            } else {
                //加载更多
                if (!CollectionUtil.isEmpty(data.costList)) {
                    data.costList?.forEach {
                        adapter?.addData(MultiItemEntity(0, it))
                    }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                // A page shorter than the presenter's rows means the list has ended. With rows 20
                // and 12 entries returned, load-more is disabled. Only load-more pages are checked
                // this way.
                if ((data.costList?.size ?: 0) < (presenter?.rows ?: 20)) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                }
            }
        }
    }

    override fun loadError() {
        // Only a failed first load goes back to UNLOAD. This lets the next lazyLoadData call try
        // again, while errors after a success leave the state alone.
        if (lazyDataLoadStatus == LazyDataLoadStatusEnum.LOADING) {
            lazyDataLoadStatus = LazyDataLoadStatusEnum.UNLOAD
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    override fun showLoading() {
        // Nothing is shown if the room controller's context reference is empty or has been
        // cleared.
        RoomDataCenter.getInstance().controller.mContext?.get()?.let { activity ->
            val loader = AssetStreamLoader(activity, "loading.webp")
            val webpDrawable = WebPDrawable(loader)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webpDrawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    override fun hideLoading() {
        // The drawable is cleared as well as hidden, so the animation does not stay on the view.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }
}
