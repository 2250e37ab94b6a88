/*
 * Drives a topic detail screen: it pages the topic's dynamic list from DynamicApi into the
 * injected view and runs one-shot actions on single items (delete, follow, report, like, filter
 * user or content). Paging state lives in timestamp and rowStart, which loadData reads and
 * advances and refreshData resets, so a fresh start must go through refreshData. Results reach the
 * view through callbacks and toasts. The follow and filter actions also post EventBus events for
 * subscribers elsewhere. Most actions wrap the request in showLoading/hideLoading, while the two
 * filter actions show no indicator.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventDynamicBanId
import com.bribemex.kisslive.eventbus.EventDynamicBanUserId
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.DynamicApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespTopicDetail
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewDynamicTopicDetail
import com.bribemex.kisslive.util.toastNow
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

class PresenterDynamicTopicDetail @Inject
/**
 * The view is nullable and every use goes through a safe call, so with a null view requests still
 * run but UI updates are skipped.
 */
constructor(private var view: ViewDynamicTopicDetail?) {

    // Stays 0 until refreshData stamps the current time, and is then sent unchanged with every
    // later page request.
    private var timestamp: Long = 0L
    // Offset of the next page, advanced by the number of items each successful page returns.
    var rowStart = 0
    private var isInit = true
    // Page size sent with every request.
    val rows = 20
    var topicId: String? = null

    fun loadData() {
        // With a null or blank topicId, loadData silently does nothing and no error reaches the
        // view.
        if (topicId.isNullOrBlank().not()) {
            DynamicApi.getTopicDetail(topicId!!, timestamp, rows, rowStart)
                    .subscribe(object : DefaultSubscriber<RespTopicDetail>(){
                        override fun onSuccess(detail: RespTopicDetail?) {
                            if (detail != null) {
                                // The flag is true only while rowStart is still 0. For example,
                                // the first call with 20 items passes true and moves rowStart to
                                // 20, and the next call passes false.
                                view?.bindData(detail, rowStart == 0)
                                isInit = false
                                // A null list adds 0, so the next call requests the same offset
                                // again.
                                rowStart += detail.dynamicList?.size ?: 0
                            } else {
                                // An empty response body is handled like a network failure.
                                onNetError(null)
                            }
                        }

                        override fun onApiError(code: Int, message: String?, value: Any?) {
                            view?.loadError()
                            message.toastNow()
                        }

                        override fun onNetError(message: String?) {
                            view?.loadError()
                            R.string.net_error.toastNow()
                        }
                    })
        }
    }

    fun delete(dynamicId: String, index: Int) {
        view?.showLoading()
        DynamicApi
            .deleteDynamic(dynamicId)
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(value: Any?) {
                    view?.hideLoading()
                    // The index is handed back unchanged so the view can locate the removed row.
                    view?.deleteSuccess(index)
                }

                override fun onApiError(code: Int, message: String?, value: Any?) {
                    message.toastNow()
                    view?.hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    view?.hideLoading()
                }
            })
    }

    fun doAttention(toUserId: String, index: Int) {
        view?.showLoading()
        UserApi
                .doAttention(toUserId)
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(value: Any) {
                        // The follow status "1" is broadcast before the toast and the view
                        // callback.
                        EventBus.getDefault().post(EventAttentionStatus(toUserId, "1"))
                        (view?.context()?.resources?.getString(R.string.do_follow)).toast()
                        view?.hideLoading()
                        view?.doAttentionSuccess(toUserId, index)
                    }

                    override fun onNetError(message: String) {
                        R.string.net_error.toast()
                        view?.hideLoading()
                    }

                    override fun onApiError(code: Int, message: String, value: Any?) {
                        // Unlike the other actions, an API error message goes to the view instead
                        // of a toast.
                        view?.doAttentionFailed(message)
                        view?.hideLoading()
                    }
                })
    }

    fun report(dynamicId: String, type: String) {
        view?.showLoading()
        AppApi.report(dynamicId, type)
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(value: Any?) {
                        R.string.successfully.toastNow()
                        view?.hideLoading()
                    }

                    override fun onApiError(code: Int, message: String?, value: Any?) {
                        message.toastNow()
                        view?.hideLoading()
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toastNow()
                        view?.hideLoading()
                    }
                })
    }

    fun doGood(dynamicId: String, isGood: Boolean, index: Int) {
        view?.showLoading()
        DynamicApi.doDynamicGood(dynamicId, isGood)
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(value: Any?) {
                        // Echoes the requested isGood state and row index, since the response
                        // value is ignored.
                        view?.doGoodSuccess(isGood,index)
                        view?.hideLoading()
                    }

                    override fun onApiError(code: Int, message: String, value: Any?) {
                        message.toast()
                        view?.hideLoading()
                    }

                    override fun onNetError(message: String) {
                        R.string.net_error.toast()
                        view?.hideLoading()
                    }
                })
    }

    fun refreshData() {
        // Resets paging so loadData fetches from offset 0, anchored at this moment for all
        // following pages.
        this.timestamp = System.currentTimeMillis()
        this.rowStart = 0
        loadData()
    }

    fun banUser(userId: String) {
        // Runs without a loading indicator. On success it toasts and broadcasts the filtered
        // userId.
        DynamicApi
            .filterDynamicUserId(userId)
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(value: Any?) {
                    R.string.successfully.toastNow()
                    EventBus.getDefault().post(EventDynamicBanUserId(userId))
                }

                override fun onApiError(code: Int, message: String?, value: Any?) {
                    message.toastNow()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                }
            })
    }

    fun banContent(dynamicId: String) {
        DynamicApi
            .filterDynamicId(dynamicId)
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(value: Any?) {
                    R.string.successfully.toastNow()
                    // Broadcasts the filtered dynamicId only after the server accepts it.
                    EventBus.getDefault().post(EventDynamicBanId(dynamicId))
                }

                override fun onApiError(code: Int, message: String?, value: Any?) {
                    message.toastNow()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                }
            })
    }
}
