/*
 * Shows a paged list of footprint entries fetched with UserApi.getFootprint, using flag to choose
 * which list is asked for and which empty-state text appears. A refresh, whether pulled or started
 * automatically, goes through refreshData, which zeroes rowStart and calls loadData, while a
 * load-more calls loadData at the current rowStart. On success, loadData passes the response to
 * bindData, marked as the first page when rowStart is 0, then advances rowStart by the number of
 * entries received. bindData replaces or appends adapter data, switches between the list and the
 * empty layout, and closes the refresh or load-more indicator.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespFootprint
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.adapter.VisitorsAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.fragment_visitors.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_visitors)
class VisitorsFragment : BaseFragment() {
    /**
     * Built on the first non-empty first page and reused afterwards, so later refreshes go through
     * resetNewData instead of setting up the RecyclerView again.
     */
    private var adapter: VisitorsAdapter? = null

    /**
     * Offset of the next page to request; refreshData zeroes it and each successful response adds
     * its entry count, so two full pages of 20 leave it at 40.
     */
    var rowStart = 0
    /**
     * Compared with "1" to pick the behavior events sent on item click and the empty-state text;
     * any other value takes the other branch.
     */
    var flag: String = "1"
    /**
     * Page size sent with each request, and also the count below which an appended page turns
     * load-more off.
     */
    val rows: Int = 20

    override fun initData() {
    }

    override fun initView(view: View?) {
        // Both gestures end in loadData; only a refresh resets the offset first.
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })
        // Fires onRefresh, so the first page loads as soon as the view is set up.
        refreshLayout?.autoRefresh()
    }

    fun loadData() {
        UserApi.getFootprint(flag, rowStart, rows)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this
                    )
                )
            ).subscribe(object : DefaultSubscriber<RespFootprint?>() {
                override fun onSuccess(respFootprint: RespFootprint?) {
                    // isFirst is read before rowStart grows, so a response to an offset-0 request
                    // is always bound as a replacement of the list.
                    bindData(respFootprint, rowStart == 0)
                    // A null list adds 0, so the offset stays put and the next load-more asks for
                    // the same offset again.
                    rowStart += if (respFootprint?.footPrintList == null) 0 else respFootprint.footPrintList!!.size
                }

                // Errors only close both indicators; rowStart and the rows already shown stay as
                // they were.
                override fun onApiError(code: Int, msg: String?, obj: Any?) {
                    msg.toast()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    fun refreshData() {
        rowStart = 0
        loadData()
    }

    /**
     * A null response shows the empty state; on the first page an empty list does too, while on
     * later pages an empty list only closes load-more.
     */
    fun bindData(respFootprint: RespFootprint?, isFirst: Boolean) {
        if (respFootprint != null) {
            if(isFirst){
                if (!CollectionUtil.isEmpty(respFootprint.footPrintList)) {
                    if (adapter == null) {
                        adapter =
                            VisitorsAdapter(respFootprint.footPrintList)
                        recyclerView?.adapter = adapter
                        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        ViewUtil.setNoFlash(recyclerView)
                    } else {
                        adapter?.resetNewData(respFootprint.footPrintList)
                    }
                    adapter?.setOnItemClickListener { _, _, position ->
                        val item = adapter?.data?.get(position)
                        // Entries with isHide set ignore the click entirely, so no event is sent
                        // and no navigation happens.
                        if(item?.isHide == true) return@setOnItemClickListener
                        if(flag == "1") {
                            AppApi.uploadBehavior("谁看过我",null, "点击", *arrayOf("访客", adapter!!.data[position].userId))
                            AppApi.uploadBehavior("我的页面",null, "点击", *arrayOf("Visitor Record 访客记录", "点击访客用户", adapter!!.data[position].userId, adapter!!.data[position].inRoomId?:""))
                        }
                        else{
                            //我的页面_点击足迹用户
                            AppApi.uploadBehavior("我的页面",null, "点击", *arrayOf("Visitor Record 访客记录", "点击足迹用户", adapter!!.data[position].userId, adapter!!.data[position].inRoomId?:""))
                        }
                        // An entry with a non-blank inRoomId posts EventJoinRoom, with a null
                        // headImg sent as an empty string; otherwise the user's profile is opened.
                        adapter?.data?.get(position)?.let {
                            if(!it.inRoomId.isNullOrBlank()) {
                                EventBus.getDefault().post(
                                    EventJoinRoom(it.inRoomId, it.userId, it.headImg ?: "")
                                )
                            }else{
                                Navigator.navToProfile(context, it.userId)
                            }
                        }
                    }
                    // Enabled for any non-empty first page, even one shorter than rows; the
                    // short-page check runs only for appended pages.
                    refreshLayout?.setEnableLoadMore(true)
                    hideEmpty()
                } else {
                    showEmpty()
                }
                refreshLayout?.finishRefresh()
            }else{
                if (!CollectionUtil.isEmpty(respFootprint.footPrintList)) {
                    adapter?.addData(respFootprint.footPrintList)
                }
                refreshLayout?.finishLoadMore()
                // A page of 20 keeps load-more enabled, while 7 entries or a null list count as
                // the last page and disable it.
                if ((respFootprint.footPrintList?.size ?: 0) < rows) {
                    refreshLayout?.setEnableLoadMore(false)
                }
            }
        } else {
            showEmpty()
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
        }
    }

    fun hideEmpty() {
        emptyLay?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    fun showEmpty() {
        emptyLay?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        emptyTv?.text =
            if (flag == "1") resources.getString(R.string.visitors_empty) else resources.getString(R.string.view_records_empty)
    }
}
