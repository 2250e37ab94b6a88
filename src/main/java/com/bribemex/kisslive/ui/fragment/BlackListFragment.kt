/*
 * Shows the signed-in user's blocked list as a paged RecyclerView with pull-to-refresh and
 * load-more, fed by the injected presenter. initView connects the refresh layout to the
 * presenter's refreshData and loadData and starts a refresh at once. The presenter answers through
 * bindData, loadError and removeSuccess. A refresh result replaces the rows and a load-more result
 * appends them. Removing a row goes from the adapter callback to a confirmation dialog, then
 * presenter.remove, then removeSuccess, and a refresh follows once the list is empty.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespBlackList
import com.bribemex.kisslive.presenter.PresenterBlackList
import com.bribemex.kisslive.presenter.view.ViewBlackList
import com.bribemex.kisslive.ui.adapter.BlackListAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import com.scwang.smartrefresh.layout.api.RefreshLayout

@Layout(R.layout.fragment_black_list)
class BlackListFragment : DaggerBaseFragment(), ViewBlackList {

    /**
     * Injected field that stays null until injection runs, which is why every use goes through a
     * safe call.
     */
    @Inject
    @JvmField
    var presenter: PresenterBlackList? = null

    /**
     * Created on the first refresh that returns rows and reused afterwards; while it is null,
     * loadError counts the list as empty.
     */
    private var adapter: BlackListAdapter? = null

    var rowStart = 0
    val rows = 20

    override fun initView(view: View?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            // Refresh calls refreshData and load-more calls loadData; the isRefresh flag passed
            // back to bindData tells the two apart.
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    presenter?.refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    presenter?.loadData()
                }
            })
            // Starts the refresh animation and fires onRefresh, so the first page loads as soon as
            // the view is set up.
            autoRefresh()
        }
    }

    override fun bindData(data: RespBlackList, isRefresh: Boolean) {
        if (isRefresh) {
            // Passes the screen event to behavior; only its last argument changes, and it depends
            // on whether the refreshed list is empty.
            behavior("设置页面", false, "黑名单", "黑名单列表", if (data.blackList.isNullOrEmpty()) "无拉黑用户" else "有拉黑用户")
            if (!data.blackList.isNullOrEmpty()) {
                // The first non-empty refresh builds the adapter, sets its remove callback and
                // attaches it; later refreshes only swap in the new rows.
                if (adapter == null) {
                    adapter = BlackListAdapter(data.blackList)
                    adapter?.callback = object : BlackListAdapter.Callback {
                        override fun onRemove(userId: String, position: Int) {
                            behavior("设置页面", true, "黑名单", "移除黑名单", userId)
                            // Nothing is removed until the user confirms; the cancel callback is
                            // null, so cancelling only closes the dialog. The userId and position
                            // are captured when the remove button is tapped.
                            DialogProvider.showCommonDialog(
                                context?.resources?.getString(R.string.remove_black_title),
                                context?.resources?.getString(R.string.remove_black_content),
                                context?.resources?.getString(R.string.confirm),
                                context?.resources?.getString(R.string.cancel),
                                object : CommonDialog.ConfirmCallback {
                                    override fun onConfirm() {
                                        presenter?.remove(userId, position)
                                    }
                                },
                                null
                            ).show(
                                ActivityCollector.getCurrentActivity().supportFragmentManager,
                                "remove_shield_dialog",
                                ActivityCollector.getCurrentActivity()
                            )
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                } else {
                    adapter?.resetNewData(data.blackList)
                }
                // Load-more is switched on here, once a refresh has returned rows.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                hideEmpty()
            } else {
                showEmpty()
            }
            // Ends the refresh indicator whether or not the refreshed list was empty.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            // A load-more page with rows is appended. An empty or null page marks the list as
            // having no more data, so the layout stops asking for further pages.
            if (!data.blackList.isNullOrEmpty()) {
                // The non-null assertion rests on the isNullOrEmpty check just above.
                adapter?.addData(data.blackList!!)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * A failed load shows the empty layout only when no rows are displayed, and stops the refresh
     * and load-more indicators.
     */
    override fun loadError() {
        // A null adapter also counts as empty here.
        if (adapter?.data.isNullOrEmpty()) showEmpty()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    /**
     * showEmpty and hideEmpty always set the empty layout and the list to opposite visibilities.
     */
    fun showEmpty() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
    }

    fun hideEmpty() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
    }

    /**
     * Drops the row at the confirmed position. Removing the last row triggers a refresh; for
     * example, with one row left, removing position 0 gives size 0, and that refresh then reaches
     * showEmpty through bindData.
     */
    override fun removeSuccess(position: Int) {
        adapter?.run {
            remove(position)
            if (data.size < 1) {
                presenter?.refreshData()
            }
        }
    }

    /**
     * Gives this fragment to the view contract as its LifecycleOwner.
     */
    override fun lifecycle(): LifecycleOwner = this

    override fun initData() {
    }
}
