/*
 * Runs the nearby-users tab: it loads paged user lists, loads the filter options and reports the
 * device position, passing each result to the view. rowStart is the offset for the next page and
 * also tells a first page from a later one, so refreshData resets it to 0 before calling loadData.
 * The location, gender, nationality and time fields are set from outside and read when each
 * request is built.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespNearbyUser
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewTabNearby
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import javax.inject.Inject

class PresenterTabNearby @Inject constructor(private var view: ViewTabNearby?) {
    /**
     * Read as latitude at index 0 and longitude at index 1, by the order they are passed to the
     * API; when null, loadData sends 0.0 for both and uploadLocation sends nothing.
     */
    var location: DoubleArray? = null
    var rowStart: Int = 0
    var rows: Int = 20    //每页的条数
    var gender: String? = null
    var nationality: String? = null
    var time: String? = null
    /**
     * Holds the subscriber of the latest loadData request, so the next call can dispose it first.
     */
    var subscriber: DefaultSubscriber<RespNearbyUser>? = null

    fun loadData() {
        log("tab near loadData")

        // Disposes any earlier page request's subscriber before a new one is made, so at most one
        // is held at a time.
        subscriber?.dispose()

        subscriber = object : DefaultSubscriber<RespNearbyUser>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toast()
                // An offset of 0 means this was the first page, so the refresh indicator ends and
                // the error state shows; otherwise only load-more ends.
                if (rowStart == 0) {
                    view?.finishRefresh()
                    view?.loadError()
                } else view?.finishLoadMore()
            }

            override fun onNetError(errorMsg: String?) {
                R.string.net_error.toast()
                if (rowStart == 0) {
                    view?.finishRefresh()
                    view?.loadError()
                } else view?.finishLoadMore()
            }

            // A null body is treated as a network error through onNetError, which also ends the
            // refresh or load-more indicator.
            override fun onSuccess(list: RespNearbyUser?) {
                if (list != null) {
                    if (!list.noDataDoc.isNullOrBlank())
                        list.noDataDoc.toast()
                    // The second argument is true only for the first page; the offset is advanced
                    // only after binding, so this check still sees the offset the request was sent
                    // with.
                    view?.bindData(list, rowStart == 0)
                    if (rowStart == 0) view?.finishRefresh() else view?.finishLoadMore()
                    // Advances by the count actually returned, e.g. 20 users at offset 0 make the
                    // next request start at 20.
                    rowStart += list.nearbyUsers?.size ?: 0
                } else onNetError(null)
            }

        }.apply {
            AppApi.getNearbyUser(rowStart, rows, location?.get(0) ?: 0.0, location?.get(1)
                    ?: 0.0, gender, nationality, time).subscribe(this)
        }

    }

    fun loadFilter() {
        view?.showLoading()
        AppApi.getNearbyUserFilter().subscribe(object : DefaultSubscriber<RespNearbyUserFilter>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                view?.hideLoading()
                msg.toast()
            }

            override fun onNetError(errorMsg: String?) {
                view?.hideLoading()
                R.string.net_error.toast()
            }

            override fun onSuccess(filter: RespNearbyUserFilter?) {
                if (filter != null) {
                    view?.hideLoading()
                    // When view is null the safe call yields null and the elvis falls through to
                    // onNetError, which shows the network error toast.
                    view?.getFilterSuccess(filter) ?: onNetError(null)
                } else onNetError(null)
            }

        })
    }

    fun refreshData() {
        rowStart = 0
        loadData()
    }

    fun uploadLocation() {
        if (location != null){
            // The location fields are read again here, after the null check; failures in the
            // callbacks below are ignored.
            AppApi.reportPosition(location!![0], location!![1]).subscribe(object : DefaultSubscriber<Any?>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {

                }

                override fun onNetError(errorMsg: String?) {

                }

                override fun onSuccess(t: Any?) {
                    log("uploadLocation success")
                }

            })
        }
    }
}
