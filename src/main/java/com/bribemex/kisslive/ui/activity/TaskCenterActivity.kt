/*
 * Shows the task center as a refresh layout whose refresh asks the injected PresenterTask to load.
 * bindData turns each response into task sections grouped by category. A fresh TaskGroupAdapter is
 * built on every bind, and the empty image is shown instead when the response is null. Tasks load
 * on the first auto refresh and again whenever the activity restarts. Browse, back and shop clicks
 * are reported through AppApi.uploadBehavior.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.GroupTaskEntity
import com.bribemex.kisslive.net.bean.resp.RespTaskEntity
import com.bribemex.kisslive.presenter.PresenterTask
import com.bribemex.kisslive.presenter.view.ViewTaskCenter
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.TaskGroupAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.activity_task.*

import javax.inject.Inject

@Layout(R.layout.activity_task)
class TaskCenterActivity : DaggerBaseActivity(), ViewTaskCenter {

    /**
     * Replaced on every bindData and cleared in onDestroy.
     */
    private var adapter: TaskGroupAdapter? = null

    @Inject
    @JvmField
    var presenter: PresenterTask? = null


    override fun bindData(entity: RespTaskEntity?) {
        // Stops the refresh spinner first, so it ends on both the null path and the data path.
        refreshLayout?.finishRefresh()
        entity ?: run {
            refreshLayout?.gone()
            showEmpty()
            return
        }
        shopIv?.let {
            // Shown only when the flag is exactly "1"; the click listener is set only in that
            // case.
            it.visibility = if (entity.content?.isShowSkipStoreButton == "1") {
                it.setOnClickListener { _ ->
                    Navigator.navToDressUp(it.context)
                    com.bribemex.kisslive.net.apis.AppApi.uploadBehavior("任务中心", "", "点击", "商城")
                }
                View.VISIBLE
            } else View.GONE
        }

        adapter = null
        // groupBy keeps keys in order of first appearance. Tasks A(type 1), B(type 2), C(type 1)
        // give two sections: type 1 with [A, C], then type 2 with [B]. Each section's title comes
        // from its first task's categoryI18Name, or "" when that is null. A missing task list
        // yields an empty adapter.
        adapter = (entity.content?.taskInfoList?.groupBy {
            //根据分组名去分组
            it.categoryType
        }
                ?.map {
                    GroupTaskEntity(it.key, it.value[0].categoryI18Name
                            ?: "",
                            it.value)
                }
                ?: emptyList()).toMutableList()
                .let(::TaskGroupAdapter)
                .also { it.bindToRecyclerView(taskRecycler) }
        refreshLayout?.visible()
        hideEmpty()
    }

    override fun initView() {
        setupSystemBar()
        systemHolder.initHeight()
        backIv?.setOnClickListener {
            com.bribemex.kisslive.net.apis.AppApi.uploadBehavior("任务中心", "", "点击", "返回")
            finishActivity()
        }
        // Load-more is disabled; the list loads through the refresh that initData starts, and again on onRestart.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            presenter?.loadData()
        }
        taskRecycler?.let {
            //刷新无闪屏
            ViewUtil.setNoFlash(it)
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            // RecyclerView adds up the offsets of all decorations. With the 13dp one below, the
            // first row gets 10dp on top, later rows get 13dp, and the last row gets an extra 10dp
            // at the bottom. The item count is read at layout time, so it follows each adapter set
            // in bindData.
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val index: Int = parent.getChildAdapterPosition(view)
                    val topOffset = when (index) {
                        0 -> getDpInt(10)
                        else -> 0
                    }
                    val bottomOffset = when (index) {
                        (it.adapter?.itemCount ?: 0) - 1 -> getDpInt(10)
                        else -> 0
                    }
                    outRect.set(0, topOffset, 0, bottomOffset)
                }
            })
        }
        // Reports one browse event per initView.
        com.bribemex.kisslive.net.apis.AppApi.uploadBehavior("任务中心", "", "浏览")
        //条目之间间隔13dp
        taskRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                if (childAdapterPosition > 0) {
                    outRect.set(0, getDpInt(13), 0, 0)
                }
            }
        })
    }

    override fun onDestroy() {
        // Clears the adapter's list before dropping the reference.
        adapter?.data?.clear()
        adapter = null
        super.onDestroy()
    }

    /**
     * Called after [onStop] when the current activity is being
     * re-displayed to the user (the user has navigated back to it).  It will
     * be followed by [onStart] and then [onResume].
     * 重新显示时刷新一次任务列表
     */
    override fun onRestart() {
        super.onRestart()
        presenter?.loadData()
    }

    private fun hideEmpty() {
        emptyIv?.gone()
    }

    private fun showEmpty() {
        emptyIv?.visible()
    }


    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun initData() {
        // Starts the refresh, which fires the listener set in initView and so presenter.loadData.
        refreshLayout?.autoRefresh()
    }

    override fun showLoading() {
        showLoadingDialog()
    }
}
