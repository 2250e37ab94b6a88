/*
 * Shows a pull-to-refresh, paged list of dynamic messages that the user can open or delete.
 * initView sets up the SmartRefreshLayout so refresh and load-more go to the injected presenter,
 * then starts a refresh. The presenter answers through bindData, whose flag says whether the page
 * replaces the list or extends it. The adapter is created on the first non-empty refresh. Deletes
 * come back from the adapter callback into onDelete, which informs the presenter, drops the row
 * and shows the empty state once nothing is left.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.DynamicMessageEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.bean.resp.RespDynamicMessage
import com.bribemex.kisslive.presenter.PresenterDynamicMessage
import com.bribemex.kisslive.presenter.view.ViewDynamicMessage
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.DynamicMessageAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.enum_.NavEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import com.scwang.smartrefresh.layout.api.RefreshLayout

@Layout(R.layout.activity_dynamic_message)
class DynamicMessageActivity : DaggerBaseActivity(), ViewDynamicMessage, DynamicMessageAdapter.Callback {
    /**
     * Null until a refresh returns entries; every use is null-safe, so earlier appends or deletes
     * do nothing.
     */
    private var adapter: DynamicMessageAdapter? = null
    /**
     * Filled by injection and cleared in onDestroy, after which the refresh callbacks reach
     * nothing.
     */
    @Inject
    @JvmField
    var presenter: PresenterDynamicMessage? = null

    override fun initData() {
    }

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemBar).initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener { finishActivity() }
        findViewById<RecyclerView>(R.id.rv)?.layoutManager = LinearLayoutManager(context(), RecyclerView.VERTICAL, false)
        ViewUtil.setNoFlash(findViewById<RecyclerView>(R.id.rv))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout1: RefreshLayout) {
                    presenter?.loadData()
                }

                override fun onRefresh(refreshLayout1: RefreshLayout) {
                    presenter?.refreshData()
                }

            })
        }
        // Load-more starts off so no page request goes out before the first refresh; bindData
        // turns it on once a refresh returns entries.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
        // autoRefresh fires onRefresh, so the first request goes through refreshData; initData
        // stays empty.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Ends both indicators because this method is not told whether the failed request was a
     * refresh or a load-more.
     */
    override fun loadError() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
            finishLoadMore()
        }
    }

    /**
     * A null bean is handled like a failed refresh: empty view plus stopped indicators. For
     * example, a refresh with 3 entries followed by a load-more with 0 leaves 3 rows and a
     * no-more-data footer.
     */
    override fun bindData(bean: RespDynamicMessage?, isRefresh: Boolean) {
        bean?.run {
            if (isRefresh) {
                if (this.msgList.isNullOrEmpty().not()) {
                    // When the adapter already exists its data is reset; the creation block runs
                    // when it is still null.
                    this@DynamicMessageActivity.adapter?.resetNewData(this.msgList) ?: kotlin.run {
                        adapter = DynamicMessageAdapter(msgList)
                        // The click handler copies the item into a BannerEntity for NavUtil;
                        // comment fields are copied only for the comment-detail type, and a null
                        // commentId becomes 0.
                        adapter?.setOnItemClickListener { adapter, view, position ->
                            val item = adapter.data[position] as DynamicMessageEntity
                            val banner = BannerEntity()
                            banner.dynamicId = item.dynamicId
                            banner.bannerType = item.bannerType
                            banner.bannerType?.run {
                                if (this == NavEntity.INTENT_COMMENT_DETAIL.value) {
                                    banner.commentId = item.commentId ?: 0
                                    banner.commentOwnerId = item.userId
                                }
                            }
                            NavUtil.nav(this@DynamicMessageActivity, banner)
                        }
                        adapter?.callback = this@DynamicMessageActivity
                        findViewById<RecyclerView>(R.id.rv)?.adapter = adapter
                    }
                    // Paging is allowed only after a refresh has filled the list.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    hideEmpty()
                } else {
                    showEmpty()
                }
                // Runs for empty and non-empty refreshes alike, so the header always stops
                // spinning.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                if (this.msgList.isNullOrEmpty().not()) {
                    adapter?.addData(this.msgList)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                } else {
                    // An empty page marks the end of the data instead of showing the empty view.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                }
            }
        } ?: run {
            showEmpty()
            loadError()
        }
    }

    private fun hideEmpty() {
        findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv)?.visibility = View.VISIBLE
    }

    private fun showEmpty() {
        findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv)?.visibility = View.GONE
    }

    override fun context(): Context? {
        return mContext
    }

    /**
     * The msgId is read by index before remove, because removing first would shift the index onto
     * the next row; negative indexes are ignored.
     */
    override fun onDelete(i: Int) {
        if (i >= 0) {
            presenter?.run {
                delete(this@DynamicMessageActivity.adapter?.data?.get(i)?.msgId ?: "")
            }
            adapter?.remove(i)
            if (adapter?.data.isNullOrEmpty()) {
                // Reuses the null-bean path to show the empty view and stop both indicators, then
                // clears C2C history for the fixed id passed to IMManager.
                bindData(null, true)
                IMManager.clearC2CHistoryMessage("10009906")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released before the reference is dropped, so it can end its own work
        // first.
        presenter?.onDestroy()
        presenter = null
    }
}
