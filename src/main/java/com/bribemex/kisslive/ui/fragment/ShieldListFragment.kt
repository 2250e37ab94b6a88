/*
 * Lists the users the current user has shielded and lets them be removed after a confirmation
 * dialog. A Dagger-injected presenter loads the list, and each result replaces the rows through
 * bindData, while load errors show the empty layout. Confirming a removal sends the user id and
 * row position to the presenter. removeSuccess then drops that row and reloads once the list is
 * empty. The empty layout and the list are shown one at a time, never together.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.ShieldEntity
import com.bribemex.kisslive.presenter.PresenterShieldList
import com.bribemex.kisslive.presenter.view.ViewShieldList
import com.bribemex.kisslive.ui.adapter.ShieldListAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.ViewUtil
import kotlinx.android.synthetic.main.fragment_black_list.*
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject

@Layout(R.layout.fragment_black_list)
class ShieldListFragment : DaggerBaseFragment(), ViewShieldList {

    /**
     * Null until Dagger injects it, so every call goes through ?.
     */
    @JvmField
    @Inject
    var presenter: PresenterShieldList? = null

    private var adapter: ShieldListAdapter? = null

    override fun lifecycle(): LifecycleOwner = this

    override fun initData() {
    }

    override fun initView(view: View?) {
        // Refresh and load more both call loadData, and bindData replaces the whole list each
        // time, so load more does not append.
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadData()
            }

        })
        refreshLayout?.autoRefresh()
    }

    override fun bindData(data: List<ShieldEntity>) {
        if (data.isNotEmpty()) {
            // The adapter, layout manager and no-flash setting are applied once, on the first
            // non-empty result.
            if (adapter == null) {
                adapter = ShieldListAdapter(data)
                adapter?.callback = object : ShieldListAdapter.Callback {
                    override fun onRemove(userId: String, position: Int) {
                        // Records a behavior event tagged with the removed user's id before asking
                        // for confirmation.
                        behavior("设置页面", true, "屏蔽名单", "移除屏蔽名单", userId)
                        // Confirming calls presenter.remove with the user id and row position; the
                        // cancel callback is null, so cancelling only closes the dialog.
                        DialogProvider.showCommonDialog(
                            context?.resources?.getString(R.string.remove_shield_title),
                            context?.resources?.getString(R.string.remove_shield_content),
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
                recyclerView?.adapter = adapter
                recyclerView?.let {
                    it.layoutManager = LinearLayoutManager(
                        context,
                        RecyclerView.VERTICAL,
                        false
                    )
                }
                ViewUtil.setNoFlash(recyclerView)
            } else {
                adapter?.resetNewData(data)
            }
            // Load more stays enabled after any non-empty result.
            refreshLayout?.setEnableLoadMore(true)
            hideEmpty()
        } else {
            showEmpty()
        }
        // Both spinners are stopped whichever way the load ended.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    /**
     * An error hides the list and shows the empty layout, even when rows were already loaded.
     */
    override fun loadError() {
        showEmpty()
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    fun showEmpty() {
        emptyLay?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    fun hideEmpty() {
        emptyLay?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    /**
     * After the last row is removed (size 0), refreshData reloads the list, and bindData shows the
     * empty layout if the result is empty.
     */
    override fun removeSuccess(position: Int) {
        adapter?.run {
            remove(position)
            if (data.size < 1) {
                presenter?.refreshData()
            }
        }
    }
}
