/*
 * Lists recharge history for one wallet detail type in a paged RecyclerView, with a date header
 * row before each new day. Setup waits until onSupportVisible: it gives the presenter the type,
 * links pull-to-refresh and load-more to refreshData and loadData, creates the adapter and calls
 * autoRefresh. The presenter answers through bindData or bindError. bindData turns records into
 * rows with processData, where type 0 is a date header and type 1 is a record.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.presenter.PresenterGoldDetail
import com.bribemex.kisslive.presenter.view.ViewGoldDetail
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.WalletDetailAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import javax.inject.Inject

/**
 * 充值记录
 */
@Layout(value = R.layout.fragment_gold_detail)
class GoldDetailFragment() : DaggerBaseFragment(), ViewGoldDetail {

    /**
     * The type is kept only in the field, so a fragment rebuilt through the no-argument
     * constructor falls back to the RECHARGE default.
     */
    constructor(type: Int) : this() {
        this.type = type
    }

    @JvmField
    @Inject
    var presenter: PresenterGoldDetail? = null

    private var type = Constants.GoldDetailType.RECHARGE.value
    /**
     * Becomes true only after the first bindData that gets past the empty check. Until then, every
     * onSupportVisible repeats setup, including a new adapter and another autoRefresh.
     */
    private var isInit = false
    private var adapter: WalletDetailAdapter? = null

    override fun activity(): BaseActivity? = activity as BaseActivity?

    override fun lifeCycle(): LifecycleOwner? = activity()

    override fun initView(view: View?) {
    }

    override fun initData() {
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (!isInit) {
            presenter?.setType(type)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
                setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        presenter?.loadData()
                    }

                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        presenter?.refreshData()
                    }

                })
                autoRefresh()
            }
            adapter = WalletDetailAdapter(ArrayList()).apply {
                isRecharge = true
                isGold = true
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
                layoutManager = LinearLayoutManager(activity(), RecyclerView.VERTICAL, false)
                adapter = this@GoldDetailFragment.adapter
            }
        }
    }

    /**
     * The list must be non-empty (element 0 is read first), and every element is cast to
     * RechargeHistoryEntity. For example, if the last existing row is from day A and the page
     * holds A1, A2, B1, the result is record A1, record A2, header B, record B1.
     */
    private fun processData(rechargeList: List<Any?>): List<MultiItemEntity> {
        val result = ArrayList<MultiItemEntity>()
        val last = adapter?.let {
            if (it.data != null && it.data.isNotEmpty()) {
                // The last row is always a record, because each header is added directly before a
                // record, so this cast reads a record's time.
                it.data[it.data.size - 1] as MultiItemEntity
            } else {
                null
            }
        }
        val firstTimeStr = (rechargeList[0] as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
        last?.let {
            val obj = last.obj as RespRechargeDiamondHistory.RechargeHistoryEntity
            if (!TimeUtil.isSameDay(obj.rechargeTime, firstTimeStr)) {
                result.add(MultiItemEntity(0, firstTimeStr))
            }
        } ?: kotlin.run {
            result.add(MultiItemEntity(0, firstTimeStr))
        }
        result.add(MultiItemEntity(1, rechargeList[0]))

        for (i in 1 until rechargeList.size) {
            val lastDay = (rechargeList[i - 1] as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
            val currentDay = (rechargeList[i] as RespRechargeDiamondHistory.RechargeHistoryEntity).rechargeTime
            if (!TimeUtil.isSameDay(lastDay, currentDay)) {
                result.add(MultiItemEntity(0, currentDay))
            }
            result.add(MultiItemEntity(1, rechargeList[i]))
        }
        return result
    }

    override fun bindData(
        data: List<RespRechargeDiamondHistory.RechargeHistoryEntity>?,
        firstPage: Boolean
    ) {
        // The error path is taken only when the page is empty and nothing is shown yet; a null
        // adapter does not count as empty here.
        if (data.isNullOrEmpty() && adapter?.data?.isEmpty() == true) {
            bindError()
            return
        }
        isInit = true
        hideEmpty()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
            finishLoadMore()
        }
        if (firstPage) {
            if (data?.isNotEmpty() == true) {
                // The rows are cleared before processData runs, so it sees no previous row and the
                // new first page starts with a header. An empty first page keeps the old rows.
                adapter?.data?.clear()
                adapter?.resetNewData(processData(data))
            }
        } else {
            if (data?.isNotEmpty() == true) {
                // Load-more pages are compared with the last row already shown, so no second
                // header is added when the page continues the same day.
                adapter?.addData(processData(data))
            }
        }
    }

    override fun bindError() {
        // Rows already shown stay visible on error; the empty image appears only when the list has
        // nothing. Both refresh indicators are stopped either way.
        if (adapter?.data == null || adapter?.data?.isEmpty() == true) {
            showEmpty()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
            finishLoadMore()
        }
    }

    fun showEmpty() {
        requireView().findViewById<AppCompatImageView>(R.id.emptyIv)?.visible()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.gone()
    }

    fun hideEmpty() {
        requireView().findViewById<AppCompatImageView>(R.id.emptyIv)?.gone()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visible()
    }
}
