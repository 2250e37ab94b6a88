/*
 * Shows a paged list of either recharge or income history, grouped under day headers, with
 * pull-to-refresh and load-more. initView reads the mode flags from the intent, hands them to the
 * injected presenter and adapter, and starts the first refresh. The presenter then delivers each
 * response page to bindData. bindData replaces or appends rows built by processData, which inserts
 * a header wherever consecutive records fall on different days, and switches load-more on or off
 * by comparing the page length with the presenter's row count.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.bean.resp.RespIncomeHistory
import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.PresenterWalletDetail
import com.bribemex.kisslive.presenter.view.ViewWalletDetail
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.WalletDetailAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recharge_detail.*

@Layout(R.layout.activity_recharge_detail)
class WalletDetailActivity : DaggerBaseActivity(), ViewWalletDetail {
    @JvmField
    @Inject
    var presenter: PresenterWalletDetail? = null
    // Chooses between recharge records and income records. Every cast in processData and bindData
    // depends on this matching the response type the presenter delivers; a mismatch throws
    // ClassCastException.
    private var isRecharge = false
    // In this class it is only forwarded to the presenter and the adapter.
    private var isGold = false
    private var adapter: WalletDetailAdapter? = null

    // Item type 0 is a date header, type 1 a record
    private fun processData(dataList: List<Any>): List<MultiItemEntity> {
        // Precondition: dataList must be non-empty, because dataList[0] is read unconditionally.
        // bindData only calls this after an isNullOrEmpty check.
        val list = ArrayList<MultiItemEntity>()
        // The adapter's last row is compared with the first new record, so a page that continues
        // the same day gets no duplicate header. That row is always a record, because every list
        // built here ends with one, so its obj can be cast to an entity.
        val lastData = adapter?.data?.run { if (isNotEmpty()) this[size - 1] else null }
        val firstDataTime = if (isRecharge) {
            (dataList[0] as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
        } else {
            (dataList[0] as RespIncomeHistory.IncomeHistoryEntity).incomeTime
        }
        if (lastData != null) {
            val lastDataTime = if (isRecharge) {
                (lastData.obj as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
            } else {
                (lastData.obj as RespIncomeHistory.IncomeHistoryEntity).incomeTime
            }
            if (!TimeUtil.isSameDay(lastDataTime, firstDataTime)) {
                list.add(MultiItemEntity(0, firstDataTime))
            }
        } else {
            // An empty adapter, as right after a refresh clears it, always gets a leading header.
            list.add(MultiItemEntity(0, firstDataTime))
        }
        list.add(MultiItemEntity(1, dataList[0]))
        val size = dataList.size
        // Example: the adapter ends on day A and the new page holds records on A, A, B. The result
        // is record, record, header B, record, with no leading header.
        for (i in 1 until size) {
            val preDataTime = if (isRecharge) {
                (dataList[i-1] as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
            } else {
                (dataList[i-1] as RespIncomeHistory.IncomeHistoryEntity).incomeTime
            }
            val curDataTime = if (isRecharge) {
                (dataList[i] as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
            } else {
                (dataList[i] as RespIncomeHistory.IncomeHistoryEntity).incomeTime
            }
            if (!TimeUtil.isSameDay(preDataTime, curDataTime)) {
                list.add(MultiItemEntity(0, curDataTime))
            }
            list.add(MultiItemEntity(1, dataList[i]))
        }
        return list
    }

    override fun bindData(`object`: Any?, isRefresh: Boolean) {
        if (`object` != null) {
            val list = if (isRecharge) {
                (`object` as RespRechargeDiamondHistory).rechargeList
            } else {
                (`object` as RespIncomeHistory).incomeList
            }
            // A refresh replaces the content, while load-more appends to it. Both paths end their
            // own SmartRefresh indicator.
            if (isRefresh) {
                if (list.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    adapter?.run {
                        // Clearing before processData runs also makes it see no last row, which
                        // forces a leading date header.
                        data?.clear()
                        resetNewData(processData(list))
                    }
                    hideEmpty()
                }
                refreshLayout?.finishRefresh()
            } else {
                if (!list.isNullOrEmpty()) {
                    adapter?.run {
                        addData(processData(list))
                    }
                }
                refreshLayout?.finishLoadMore()
            }
            val count = if (isRecharge) {
                (`object` as RespRechargeDiamondHistory).rechargeList?.size ?: 0
            } else {
                (`object` as RespIncomeHistory).incomeList?.size ?: 0
            }
            // Example: with getRows() at 20, a page of 15 records disables load-more, because a
            // short page means no more data. Null rows count as 0, and 20 is used if there is no
            // presenter.
            refreshLayout?.setEnableLoadMore(count >= (presenter?.getRows() ?: 20))
        } else {
            // A null response only shows the empty view.
            showEmpty()
        }
    }

    override fun initData() {

    }

    override fun context(): Context {
        return this.mContext
    }

    override fun initView() {
        // The flags reach the presenter before autoRefresh below, so the first request already
        // uses the right mode.
        isRecharge = intent.getBooleanExtra("isRecharge", false)
        isGold = intent.getBooleanExtra("isGold", false)
        presenter?.setRecharge(isRecharge)
        presenter?.setGold(isGold)
        setupSystemBar()
        systemHolder?.initHeight()
        backIv?.setOnClickListener { finish() }
        // The adapter gets the same mode so that it renders rows for the matching entity type.
        adapter = WalletDetailAdapter(ArrayList()).apply {
            isRecharge = this@WalletDetailActivity.isRecharge
        }
        adapter?.isGold = isGold
        recyclerView?.layoutManager = LinearLayoutManager(this.context(), LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(object: OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refresh()
            }

        })
        refreshLayout?.setEnableRefresh(true)
        // Load-more stays off until bindData sees the first page and decides whether more may
        // exist.
        refreshLayout?.setEnableLoadMore(false)
        // This triggers onRefresh, which calls presenter.refresh() to load the first page.
        refreshLayout?.autoRefresh()
        emptyTv?.text = resources.getString(if (isRecharge) {R.string.recharge_details_empty} else {R.string.income_details_empty})
    }

    /**
     * 显示空数据页
     */
    private fun showEmpty() {
        empty?.visibility = View.VISIBLE
    }

    /**
     * 隐藏空数据页
     */
    private fun hideEmpty() {
        empty?.visibility = View.GONE
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun lifeCycle(): LifecycleOwner {
        return this
    }
}
