package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespFriendsRequests
import com.bribemex.kisslive.presenter.PresenterFriendsRequests
import com.bribemex.kisslive.presenter.view.ViewFriendsRequests
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.FriendsRequestsAdapter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toastNow

import javax.inject.Inject

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_friends_requests.*

import com.scwang.smartrefresh.layout.api.RefreshLayout

@Layout(R.layout.activity_friends_requests)
class FriendsRequestsActivity : DaggerBaseActivity(), ViewFriendsRequests, FriendsRequestsAdapter.Callback {

    @JvmField
    @Inject
    var presenter: PresenterFriendsRequests? = null

    private var adapter: FriendsRequestsAdapter? = null

    override fun initData() {
    }

    override fun initView() {
        setupSystemBar()
        systemBar.initHeight()
        backIv?.setOnClickListener { finishActivity() }
        clearTv?.setOnClickListener { onDelete(-1) }
        rv?.layoutManager = LinearLayoutManager(context())
        ViewUtil.setNoFlash(rv)
        refreshLayout?.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    presenter?.refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    presenter?.loadData()
                }

            })
            setEnableLoadMore(false)
            setEnableRefresh(true)
            autoRefresh()
        }
    }

    override fun bindData(m: RespFriendsRequests?, refresh: Boolean) {
        if (m != null) {
            if (refresh) {
                if (m.applyList.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    if (adapter == null) {
                        adapter = FriendsRequestsAdapter(m.applyList)
                        adapter?.callback = this
                        rv?.adapter = adapter
                    } else adapter?.run { resetNewData(m.applyList) }
                    refreshLayout?.setEnableLoadMore(true)
                    hideEmpty()
                }
                refreshLayout?.finishRefresh()
            } else {
                if (!m.applyList.isNullOrEmpty()) {
                    adapter?.run { addData(m.applyList) }
                }
                refreshLayout?.finishLoadMore()
                if ((m.applyList?.size
                                ?: 0) < presenter?.rows ?: 20) refreshLayout?.setEnableLoadMore(false)
            }
        } else {
            showEmpty()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        presenter = null
    }

    private fun showEmpty() {
        refreshLayout?.finishLoadMore()
        refreshLayout?.finishRefresh()
        emptyLay?.visibility = View.VISIBLE
        rv?.visibility = View.GONE
        clearTv?.visibility = View.GONE
    }

    private fun hideEmpty() {
        emptyLay?.visibility = View.GONE
        rv?.visibility = View.VISIBLE
        clearTv?.visibility = View.VISIBLE
    }

    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun context(): Context? {
        return mContext
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun onClick(pos: Int, b: Boolean) {
        presenter?.reply(adapter?.data?.get(pos)?.applyId ?: "", b, pos)
    }

    override fun replySuccess(pos: Int, b: Boolean) {
        adapter?.data?.get(pos)?.run {
            applyStatus = if (b) "1" else "2"
        }
        adapter?.notifyItemChanged(pos)
        toastNow(if (b) R.string.friends_add_success else R.string.refused)
    }

    override fun onDelete(pos: Int) {
        if (pos >= 0) {
            presenter?.delete(if (pos < 0) "all" else adapter?.data?.get(pos)?.applyId
                    ?: "")
            adapter?.remove(pos)
            if (adapter?.data.isNullOrEmpty()) {
                bindData(null, true)
                IMManager.clearC2CHistoryMessage("10009905")
            }
        } else {
            DialogProvider.showCommonDialog(getString(R.string.clear_friends_requests_history_confirm), getString(R.string.confirm), getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    presenter?.delete(if (pos < 0) "all" else adapter?.data?.get(pos)?.applyId
                            ?: "")
                    bindData(null, true)
                }
            }).show(supportFragmentManager, "clear", this)
        }
    }

}
