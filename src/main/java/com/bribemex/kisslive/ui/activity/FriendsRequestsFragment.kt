/*
 * Shows the friend-request list inside a fragment, with the injected presenter doing all loading,
 * replying and deleting and reporting back through bindData, replySuccess, loadError and the
 * loading hooks. The first page is fetched by the pull-to-refresh that initView starts. Load-more
 * is switched on only after a refresh returns rows, and switched off when a page comes back
 * shorter than the presenter's page size. Agree, refuse and delete actions go to the presenter
 * first and are then passed on to the optional listener. onDestroy releases the presenter and
 * drops both listeners.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.RecentManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespFriendsRequests
import com.bribemex.kisslive.presenter.PresenterFriendsRequests
import com.bribemex.kisslive.presenter.view.ViewFriendsRequests
import com.bribemex.kisslive.ui.adapter.FriendsRequestsAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_friends_requests.*

@Layout(R.layout.activity_friends_requests)
class FriendsRequestsFragment : DaggerBaseFragment(), ViewFriendsRequests,
    FriendsRequestsAdapter.Callback {

  // Nullable so that onDestroy can drop it; every later presenter call then does nothing.
  @Inject
  @JvmField
  var presenter: PresenterFriendsRequests? = null
  // Built by the first refresh that returns rows and reused after that through resetNewData.
  private var adapter: FriendsRequestsAdapter? = null
  var onBackListener: OnBackListener? = null
  // Receives the same onClick and onDelete events after this fragment has handled them itself.
  var listener: FriendsRequestsAdapter.Callback? = null

  override fun onDestroy() {
    super.onDestroy()
    presenter?.let {
      it.onDestroy()
    }
    presenter = null
    listener = null
    onBackListener = null
  }

  override fun showLoading() {
    showLoadingDialog()
  }

  override fun hideLoading() {
    dismissLoadingDialog()
  }

  override fun context(): Context? {
    return context
  }

  override fun initData() {
  }

  override fun initView(view: View?) {
    systemBar?.let { gone(it) }
    backIv?.setOnClickListener {
      onBackListener?.onBack()
    }
    clearTv?.setOnClickListener {
      // A negative position makes onDelete ask for confirmation and then clear every request.
      onDelete(-1)
    }
    rv?.apply {
      layoutManager = LinearLayoutManager(context(), RecyclerView.VERTICAL, false)
    }
    ViewUtil.setNoFlash(rv)
    refreshLayout?.apply {
      setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
          presenter?.loadData()
        }

        override fun onRefresh(refreshLayout: RefreshLayout) {
          presenter?.refreshData()
        }
      })
      // Stays off until a refresh returns rows, so an empty screen cannot start paging.
      setEnableLoadMore(false)
      setEnableRefresh(true)
      // initData loads nothing; the first page comes from this refresh
      autoRefresh()
    }
  }

  // Only stops both spinners; the rows already shown stay as they are.
  override fun loadError() {
    refreshLayout?.finishRefresh()
    refreshLayout?.finishLoadMore()
  }

  override fun bindData(requests: RespFriendsRequests?, isRefresh: Boolean) {
    if (requests == null) {
      showEmpty()
      return
    }
    // Runs for every non-null response, whether from a refresh or a later page, with the same
    // fixed id that onDelete passes to IMManager.
    RecentManager.cleanRecentUnRead("10009905", false)
    // A refresh replaces the whole list or shows the empty state, while a later page only appends
    // rows.
    if (isRefresh) {
      if (!requests.applyList.isNullOrEmpty()) {
        if (adapter == null) {
          adapter = FriendsRequestsAdapter(requests.applyList).also { a ->
            a.callback = this@FriendsRequestsFragment
          }
          rv?.adapter = adapter
        } else {
          adapter?.resetNewData(requests.applyList)
        }
        refreshLayout?.setEnableLoadMore(true)
        hideEmpty()
      } else {
        showEmpty()
      }
      refreshLayout?.finishRefresh()
    } else {
      requests.applyList?.let {
        if (it.isNotEmpty()) {
          adapter?.addData(it)
        }
      }
      refreshLayout?.finishLoadMore()
      // If the page is shorter than the presenter's rows (20 when the presenter is null), paging
      // ends; for example, 7 rows against 20 disables load-more.
      if ((requests.applyList?.size ?: 0) < (presenter?.rows ?: 20)) {
        refreshLayout?.setEnableLoadMore(false)
      }
    }
  }

  override fun onClick(position: Int, isAgree: Boolean) {
    // Falls back to an empty applyId when the row is missing; the position is passed along so
    // replySuccess can update that row.
    presenter?.reply(adapter?.data?.get(position)?.applyId ?: "", isAgree, position)
    listener?.onClick(position, isAgree)
  }

  override fun replySuccess(position: Int, isAgree: Boolean) {
    // Sets the row's status locally to "1" (agreed) or "2" (refused) and redraws only that row
    // instead of reloading.
    adapter?.data?.get(position)?.applyStatus = if (isAgree) "1" else "2"
    adapter?.notifyItemChanged(position)
    if (isAgree) {
      toastNow(R.string.friends_add_success)
    } else {
      toastNow(R.string.refused)
    }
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

  override fun onDelete(position: Int) {
    if (position >= 0) {
      // A single row is removed locally right away, without waiting for the server or asking for
      // confirmation.
      presenter?.delete(if (position < 0) "all" else adapter?.data?.get(position)?.applyId ?: "")
      adapter?.remove(position)
      if (adapter?.data.isNullOrEmpty()) {
        // A null response is used here only to show the empty state; the same fixed id's C2C
        // history is then cleared.
        bindData(null, true)
        IMManager.clearC2CHistoryMessage("10009905")
      }
    } else {
      // Clearing everything waits for the user to confirm; cancelling sends nothing to the
      // presenter.
      DialogProvider.showCommonDialog(
        getString(R.string.clear_friends_requests_history_confirm),
        getString(R.string.confirm),
        getString(R.string.cancel),
        object : CommonDialog.ConfirmCallback {
          override fun onConfirm() {
            presenter?.delete(
              if (position < 0) "all" else adapter?.data?.get(position)?.applyId ?: ""
            )
            bindData(null, true)
          }
        }).show(childFragmentManager, "clear", activity)
    }
    // Fires straight away in both branches, before the clear-all dialog has been answered.
    listener?.onDelete(position)
  }

  interface OnBackListener {
    fun onBack()
  }
}
