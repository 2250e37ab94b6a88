/*
 * Shows a paged, pull-to-refresh list of nearby users through an injected presenter. This fragment
 * calls the presenter for data, and the presenter answers through the ViewTabNearby methods. On
 * first visibility it runs a location gate: it checks the permission, then the system location
 * switch, then requests a location. A one-second timer loads the list without a location if no fix
 * has arrived by then. EventBus delivers the location fix and app-foreground events between
 * initData and onDetach, and a tip bar shows which step of the gate failed.
 */
package com.bribemex.kisslive.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAppForeground
import com.bribemex.kisslive.eventbus.EventGetLocationSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespNearbyUser
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.presenter.PresenterTabNearby
import com.bribemex.kisslive.presenter.view.ViewTabNearby
import com.bribemex.kisslive.ui.activity.MainActivity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.NearbyUsersAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.widget.dialog.LocationSwitchDialog
import com.bribemex.kisslive.ui.widget.dialog.NearbyUserFilterDialog
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.LocationHelper
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_tab_nearby.view.*
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

@Layout(R.layout.fragment_tab_nearby)
class NearbyFragment : DaggerBaseFragment(), ViewTabNearby {

    /**
     * Nullable injected presenter, so every call on it goes through a safe call.
     */
    @JvmField
    @Inject
    var presenter: PresenterTabNearby? = null
    private var adapter: NearbyUsersAdapter? = null
    /**
     * Makes onSupportVisible run the location gate only on the fragment's first visibility.
     */
    private var firstTime = true
    /**
     * Permission and switch flags are only ever set to true here. refreshStateView reads them to
     * choose which tip to show.
     */
    private var permissionState = false
    private var switchState = false
    /**
     * Holds the pending fallback refresh so that ensureLocation and the location event can cancel
     * it.
     */
    private var ensureJob: Job? = null
    private var ensuretDelay: Long = 1000
    /**
     * Cleared after the first showLocationDialog call, so the switch dialog appears at most once
     * per fragment instance.
     */
    private var showDialogOnce = true

    override fun initData() {
        // The guard keeps a repeated initData from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView(view: View?) {
        this.view?.refreshLayout?.setEnableRefresh(true)
        this.view?.refreshLayout?.setEnableLoadMore(true)
        this.view?.refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // The page index is an integer division. With rowStart 40 and rows 20 it sends "2";
            // with no presenter it falls back to 0/20, which is "0".
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page index = rows already loaded / page size
                AppApi.uploadBehavior(
                    "附近的人", null, "浏览", "附近的人", "上划翻页",
                    ((presenter?.rowStart ?: 0) / (presenter?.rows ?: 20)).toString()
                )
                presenter?.loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                "onRefresh".log()
                presenter?.refreshData()
                AppApi.uploadBehavior("附近的人", null, "浏览", "附近的人", "下拉刷新", "0")
            }
        })
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (firstTime) {
            check()
        }
        firstTime = false
    }

    private fun check() {
        checkPermission()
    }

    fun showFilter() {
        if (TouchUtil.isFastClick()) {
            return
        }
        getContext()?.let {
            presenter?.loadFilter()
        }
        AppApi.uploadBehavior("附近的人", null, "点击", "筛选")
    }

    /**
     * For an empty result, both spinners stop and load-more is disabled. The empty layout appears
     * only on a refresh, so an empty extra page keeps the rows already shown.
     */
    @Synchronized
    override fun bindData(value: RespNearbyUser, isRefresh: Boolean) {
        // 刷新界面
        if (CollectionUtil.isEmpty(value.nearbyUsers)) {
            finishRefresh()
            finishLoadMore()
            view?.refreshLayout?.setEnableLoadMore(false)
            if (isRefresh) {
                loadError()
            }
            return
        } else {
            hideError()
        }
        if (isRefresh) {
            // The adapter and its vertical layout manager are created on the first refresh that
            // has data; later refreshes replace the adapter's list.
            if (adapter == null) {
                adapter = NearbyUsersAdapter(value.nearbyUsers)
                view?.rv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                view?.rv?.adapter = adapter
            } else {
                adapter?.resetNewData(value.nearbyUsers)
            }
        } else {
            // If no refresh has created the adapter yet, the safe call drops this page.
            adapter?.addData(value.nearbyUsers)
        }
        // A page with fewer than 15 users is taken as the last one. For example, 14 users disables
        // load-more, while 15 leaves it on.
        view?.refreshLayout?.setEnableLoadMore(value.nearbyUsers.size >= 15)
    }

    /**
     * The filter options and the presenter's current gender, nationality and time are stored in
     * NativeDataHolder before the dialog is created.
     */
    override fun getFilterSuccess(value: RespNearbyUserFilter) {
        if (getContext() != null) {
            NativeDataHolder.saveData("nearbyUserFilter", value)
            NativeDataHolder.saveData("nearbyUserFilterGender", presenter?.gender)
            NativeDataHolder.saveData("nearbyUserFilterNationality", presenter?.nationality)
            NativeDataHolder.saveData("nearbyUserFilterTime", presenter?.time)
            val filterDialog = NearbyUserFilterDialog()
            filterDialog.setCallback(object : NearbyUserFilterDialog.Callback {
                // Confirming copies the three choices into the presenter and reloads the list with
                // them.
                override fun callback(gender: String?, nationality: String?, time: String?) {
                    presenter?.gender = gender
                    presenter?.nationality = nationality
                    presenter?.time = time
                    presenter?.refreshData()
                }
            })
            // The dialog is shown on whichever activity ActivityCollector reports as current, not
            // necessarily this fragment's host.
            filterDialog.show(
                ActivityCollector.getCurrentActivity().supportFragmentManager,
                "NearbyUserFilterDialog", ActivityCollector.getCurrentActivity()
            )
        }
    }

    /**
     * loadError and hideError always set the empty layout and the list to opposite visibilities.
     */
    override fun loadError() {
        view?.emptyLay?.visibility = View.VISIBLE
        view?.rv?.visibility = View.GONE
    }

    private fun hideError() {
        view?.emptyLay?.visibility = View.GONE
        view?.rv?.visibility = View.VISIBLE
    }

    override fun context(): Context? {
        return getContext()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun finishRefresh() {
        view?.refreshLayout?.finishRefresh()
    }

    override fun finishLoadMore() {
        view?.refreshLayout?.finishLoadMore()
    }

    /**
     * Unregisters so events stop reaching a detached fragment; this pairs with the registration in
     * initData.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun checkPermission() {
        // If permission is already granted, the gate goes straight to checkSwitch. Otherwise it
        // asks for fine and coarse location through the hosting BaseActivity, and the result is
        // observed on the main thread.
        getContext()?.let {
            try {
                if (LocationHelper.checkPermission(it)) {
                    permissionState = true
                    checkSwitch()
                } else {
                    (it as BaseActivity).permissions.request(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ).compose(RxSchedulersHelper.threadOnIOMain()).subscribe {
                        if (it) {
                            permissionState = true
                            checkSwitch()
                            AppApi.uploadBehavior("附近的人", null, "点击", "访问位置授权", "允许")

                        } else {
                            // When permission is denied, the permission tip appears and the list
                            // still loads, without a location.
                            refreshStateView()
                            presenter?.refreshData()
                            AppApi.uploadBehavior("附近的人", null, "点击", "访问位置授权", "不允许")
                        }
                    }
                    // This view event is logged as soon as the request is issued, before the user
                    // answers.
                    AppApi.uploadBehavior("附近的人", null, "浏览", "访问位置授权")
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun checkSwitch() {
        getContext()?.let {
            // With the switch on, it requests a location and starts the fallback timer. With it
            // off, it loads the list right away and offers the settings dialog. The tip bar is
            // updated in both cases.
            if (LocationHelper.checkSwitch(it)) {
                switchState = true
                LocationHelper.getLocation()
                ensureLocation()
            } else {
                presenter?.refreshData()
                showLocationDialog()
            }
            refreshStateView()
        }
    }

    /**
     * 确定定位是否成功
     */
    private fun ensureLocation() {
        // Cancelling first leaves only one timer pending. After ensuretDelay, 1000 ms, the list
        // loads without a location if none has reached the presenter.
        ensureJob?.cancel()
        ensureJob = CoroutinesUtil.launchMainDelay(lifecycleScope, {
            if (presenter?.location == null) {
                presenter?.refreshData()
            }
        }, ensuretDelay)
    }

    private fun refreshStateView() {
        // A missing permission takes priority over a disabled switch, so only one tip shows at a
        // time. Each time a tip is shown, a view event is logged.
        if (!permissionState) {
            view?.tipTv?.visibility = View.VISIBLE
            view?.tipTv?.text = getString(R.string.location_tip_permission)
            view?.tipTv?.setOnClickListener {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // A package-scheme URI built from this app's package name opens its details page
                // in system settings.
                intent.data = Uri.fromParts("package", getContext()?.packageName, null)
                getContext()?.startActivity(intent)
                AppApi.uploadBehavior("附近的人", null, "点击", "顶部定位权限引导")
            }
            AppApi.uploadBehavior("附近的人", null, "浏览", "顶部定位权限引导")
        } else if (!switchState) {
            view?.tipTv?.visibility = View.VISIBLE
            view?.tipTv?.text = getString(R.string.location_tip_switch)
            view?.tipTv?.setOnClickListener {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                AppApi.uploadBehavior("附近的人", null, "点击", "顶部开启定位引导")
            }
            AppApi.uploadBehavior("附近的人", null, "浏览", "顶部开启定位引导")
        } else {
            view?.tipTv?.visibility = View.GONE
        }
    }

    private fun showLocationDialog() {
        if (showDialogOnce) {
            val dialog = LocationSwitchDialog()
            dialog.setConfirmCallback(object : LocationSwitchDialog.ConfirmCallback {
                override fun onConfirm() {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            })
            dialog.show(
                fragmentManager, "location", getActivity()
            )
            AppApi.uploadBehavior("附近的人", null, "浏览", "开启定位弹窗")
        }
        // Set outside the if, so later calls, such as a re-check on foreground, never show the
        // dialog again.
        showDialogOnce = false
    }

    @Subscribe
    fun onEvent(event: EventGetLocationSuccess) {
        "EventGetLocationSuccess".log()
        // Storing the position first means the presenter has it when the queued refresh runs.
        presenter?.location = LocationHelper.getLatLng()
        // Cancelling the fallback timer keeps it from adding a second refresh after this one.
        ensureJob?.cancel()
        post {
            presenter?.refreshData()
        }
        presenter?.uploadLocation()
    }

    @Subscribe
    fun onEvent(event: EventAppForeground) {
        // 未获取到位置
        if (event.foreground && isVisible
            && ActivityCollector.getCurrentActivity()?.componentName?.className == MainActivity::class.java.name
            && presenter?.location == null
        ) {
            check()
        }
    }

}
