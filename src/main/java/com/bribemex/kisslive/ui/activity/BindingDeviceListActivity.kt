/*
 * Lists the devices bound to the current account, with pull-to-refresh, and lets the user unbind
 * one through a dialog. initData configures the refresh layout and triggers autoRefresh. Its
 * onRefresh calls getData, which fetches the list through AppApi, passes the result to setData and
 * ends the refresh in every callback. setData builds the adapter on the first successful load and
 * later only replaces its data. An EventUnBindingDevices event starts another auto refresh, so the
 * list reloads after a device is unbound.
 */
package com.bribemex.kisslive.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventUnBindingDevices
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespBindDeviceList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BindingDeviceListAdapter
import com.bribemex.kisslive.ui.widget.dialog.UnBindDeviceDialog
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_bind_device_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_bind_device_list)
class BindingDeviceListActivity : BaseActivity() {

    /**
     * This stays null until the first successful response, and setData uses that null check to
     * tell the first load from later reloads.
     */
    var bindingPhoneListAdapter: BindingDeviceListAdapter? = null
    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupSystemBar()
        systemHolder?.initHeight()

        // The back control closes the list screen.
        backIv?.setOnClickListener {
            this@BindingDeviceListActivity.finishActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventUnBindingDevices) {
        // autoRefresh goes through onRefresh and getData, so reloads after an unbind use the same
        // path as pull-to-refresh.
        bindPhoneListRefresh?.autoRefresh()
    }

    override fun initData() {
        setSmartRefresh()
    }

    private fun getData() {
        // A null userId is sent as an empty string rather than skipping the request.
        val userId = UserAccountProvider.instance().userId
        AppApi.getBindDeviceList(userId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespBindDeviceList>() {
                // Each result path calls finishRefresh, because otherwise the refresh indicator
                // would keep spinning.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    bindPhoneListRefresh?.finishRefresh()
                }

                override fun onNetError(msg: String?) {
                    bindPhoneListRefresh?.finishRefresh()
                    toast(R.string.net_error)
                }

                override fun onSuccess(data: RespBindDeviceList?) {
                   // A null response reaches setData and is shown as an empty list.
                   setData(data)
                    bindPhoneListRefresh?.finishRefresh()
                }
            })
    }

    private fun setData(data: RespBindDeviceList?) {
        if (bindingPhoneListAdapter == null) {
            // A null response or a null deviceList starts the adapter with an empty list.
            bindingPhoneListAdapter = BindingDeviceListAdapter(data?.deviceList ?: arrayListOf())
            // This listener is set only on the first load, so the tipMsg1 and tipMsg2 it writes
            // come from that first response even after later refreshes.
            bindingPhoneListAdapter?.unBindPhoneListener = object :BindingDeviceListAdapter.UnBindPhoneListener{
                override fun unBind(deviceCode: String) {
                    // The texts and the device code are written to MMKV under keys defined on
                    // UnBindDeviceDialog, before the dialog is shown.
                    MMKVUtil.instance.encodePrimitive(
                        UnBindDeviceDialog.subTitle,
                        data?.tipMsg1 ?: ""
                    )
                    MMKVUtil.instance.encodePrimitive(
                        UnBindDeviceDialog.content,
                        data?.tipMsg2 ?: ""
                    )

                    MMKVUtil.instance.encodePrimitive(
                        UnBindDeviceDialog.deviceCode,
                        deviceCode
                    )
                    // The dialog is shown with the tag "RoomGameRuleDominoDialog" and this
                    // activity as its third argument.
                    UnBindDeviceDialog().show(
                        supportFragmentManager,
                        "RoomGameRuleDominoDialog",
                        this@BindingDeviceListActivity
                    )
                }
            }
            bindPhoneList?.layoutManager =
                LinearLayoutManager(bindPhoneList.context, RecyclerView.VERTICAL, false)
            bindPhoneList?.adapter = bindingPhoneListAdapter
            // setNoFlash is applied once, when the list is first set up.
            bindPhoneList?.let { ViewUtil.setNoFlash(it) }
        } else {
            val list = data?.deviceList ?: arrayListOf()
            // Later loads keep the existing adapter and listener and only swap the data through
            // resetNewData.
            bindingPhoneListAdapter?.resetNewData(list)
        }
    }

    private fun setSmartRefresh() {
        bindPhoneListRefresh?.apply {
            setEnableRefresh(true)
            // Load-more is disabled, so the empty onLoadMore below is never reached through
            // paging.
            setEnableLoadMore(false)
            setOnRefreshLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                    getData()
                }

                override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                }
            })
            // This first autoRefresh triggers the initial load, because nothing else calls
            // getData.
            autoRefresh()
        }
    }
}
