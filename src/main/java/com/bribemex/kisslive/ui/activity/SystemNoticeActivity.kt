/*
 * Shows a paged list of notices for the account passed in the intent. Pull-to-refresh and
 * load-more both go to PresenterSystemNotice. The presenter calls back through loadHistoryMsg,
 * showRetry, hideRetry and loadAllResources to fill the adapter and stop the refresh layout's
 * animations. Row buttons call into customReq, which sends a request and, on success, stores the
 * pressed button type in MMKV under the row's uid and redraws that row.
 */
package com.bribemex.kisslive.ui.activity

import android.view.View

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.SystemNoticeEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.PresenterSystemNotice
import com.bribemex.kisslive.presenter.view.ViewSystemNotice
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.SystemNoticeAdapter
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_system_notice.*

@Layout(R.layout.activity_system_notice)
class SystemNoticeActivity : BaseActivity(), ViewSystemNotice {

    var adapter: SystemNoticeAdapter? = null
    var account: String? = null
    var presenter: PresenterSystemNotice? = null

    // Prefixes the path, so "/x" is sent as "/api/x". AutoDispose ties the subscription to this
    // activity's lifecycle, so callbacks stop once the matching end event passes. Every outcome
    // closes the loading dialog opened here.
    private fun customReq(path:String,req: String, buttonType: Int,uid:String,position:Int) {
        showLoadingDialog()
        AppApi.customReq("/api$path",req)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        dismissLoadingDialog()
                        com.bribemex.kisslive.util.toast(msg)
                    }

                    override fun onNetError(msg: String?) {
                        dismissLoadingDialog()
                        com.bribemex.kisslive.util.toast(msg)
                    }

                    override fun onSuccess(entity: BaseResponseEntity?) {
                        dismissLoadingDialog()
                        MMKVUtil.getInstance().encodePrimitive(uid,buttonType)
                        // Elvis binds tighter than >, so a null adapter counts as 0 items. A stale
                        // position, such as 5 in a 3-item list, is skipped instead of being passed
                        // to notifyItemChanged.
                        if (adapter?.data?.size ?: 0 > position) {
                            adapter?.notifyItemChanged(position)
                        }
                    }
                })
    }


    override fun initView() {
        setupSystemBar()
        systembar.initHeight()
        account = intent.getStringExtra("account")
        // Only the exact string "10009901" selects the notice title; any other value, null
        // included, gets the message title.
        titleview.setTitle(if (account == "10009901") getString(R.string.nick_name_system_notice) else getString(R.string.nick_name_system_message))
        if(account == "10009901"){
            DebugLog.e("OECGKTHZCAAA","系统通知 "+account)
        }else{
            DebugLog.e("OECGKTHZCAAA","系统消息 "+account)
        }
        titleview.setOnBackClick {
            finishActivity()
        }
        // The row button callback passes url, request body, button type, uid and position straight
        // to customReq.
        adapter = SystemNoticeAdapter(ArrayList()){ url, req,  buttonType, uid,position ->
            customReq(url,req,buttonType, uid,position)
        }
        recyclerview.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        refreshlayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
               presenter?.loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.onRefresh()
            }

        })

        recyclerview.adapter = adapter
        // Built after the listeners are set; they reach it through ?. and do nothing until this
        // assignment runs.
        presenter = PresenterSystemNotice().apply {
            initMessage(account.toString())

        }

        presenter?.attachToView(this)
    }

    // A first load replaces the list and ends pull-to-refresh. Later pages are appended and end
    // load-more instead.
    override fun loadHistoryMsg(list: List<SystemNoticeEntity>, isFirstLoad: Boolean) {
        if (isFirstLoad) {
            adapter?.resetNewData(list)
            refreshlayout?.finishRefresh()
        } else {
            adapter?.addData(list)
            refreshlayout?.finishLoadMore()
        }
        adapter?.refreshResetAllDataList()
    }

    // Ends both animations because the failure may come from either a refresh or a load-more.
    override fun showRetry() {
        cl_empty.visibility = View.VISIBLE
        refreshlayout?.finishRefresh()
        refreshlayout?.finishLoadMore()
    }

    override fun hideRetry() {
        cl_empty.visibility = View.GONE
    }

    override fun initData() {
        // Does nothing if initView has not set presenter.
        presenter?.onRefresh()
    }

    override fun loadAllResources() {
        // Ends load-more and puts the layout in its no-more-data state.
        refreshlayout?.finishLoadMoreWithNoMoreData()
    }
}
