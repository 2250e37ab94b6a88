/*
 * Runs the data requests behind a user's profile list of dynamic entries: paged loading, refresh,
 * likes, deletion, filtering by entry or by user, following and reporting. Every request is bound
 * with AutoDispose to the view's lifecycle. Results go to the view, to toasts or, for filtering
 * and following, to EventBus posts. Paging state lives in userId, rowStart and timestamp.
 * refreshData resets that state before loadData reads it, and later loadData calls continue from
 * where the previous page ended.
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
import com.bribemex.kisslive.net.bean.resp.RespDynamicList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.presenter.view.ViewProfileDynamic
import com.bribemex.kisslive.util.toastNow
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

/**
 * The view is nullable so that onDestroy can release it, which is why every callback reaches it
 * through safe calls.
 */
class PresenterProfileDynamic @Inject constructor(private var view: ViewProfileDynamic?) {

    /**
     * After this, any request still in flight skips its view calls, but its toasts are still
     * shown.
     */
    fun onDestroy() {
        view = null
    }


    /**
     * The profile whose entries loadData requests; it is passed through unchanged, including null.
     */
    var userId: String? = null

    /**
     * Offset of the next page; the first-page flag given to bindData is true only while this is 0.
     */
    var rowStart = 0
    val rows = 20
    /**
     * Sent with every page request and set only by refreshData, so the pages after a refresh share
     * one value; it stays 0 until the first refresh.
     */
    private var timestamp: Long = 0


    fun loadData() {
        DynamicApi.getUserDynamicList(userId, timestamp, rows, rowStart)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<RespDynamicList>() {
                    override fun onSuccess(body: RespDynamicList?) {
                        if (body != null) {
                            // For example, a first page of 20 items is bound with the flag true
                            // and moves rowStart from 0 to 20, so the next call asks from offset
                            // 20 with the flag false. A null list adds 0, leaving the offset
                            // unchanged.
                            view?.bindData(body, rowStart == 0)
                            // advance the paging offset by the number of items received
                            rowStart += body.dynamicList?.size ?: 0
                        } else {
                            // A successful response with no body is handled exactly like a network
                            // failure.
                            onNetError(null)
                        }
                    }

                    // Shows the server's message rather than a fixed string.
                    override fun onApiError(code: Int, message: String?, body: Any?) {
                        view?.loadError()
                        message.toastNow()
                    }

                    override fun onNetError(message: String?) {
                        view?.loadError()
                        R.string.net_error.toastNow()
                    }

                })

    }


    /**
     * Both fields must be set before loadData, because loadData reads them to build the request
     * and to decide the first-page flag.
     */
    fun refreshData() {
        timestamp = System.currentTimeMillis()
        rowStart = 0
        loadData()
    }


    /**
     * The loading indicator is hidden in every outcome. On success, isGood and index are handed
     * back so that the view can update the entry at that position.
     */
    fun doGood(dynamicId: String, isGood: Boolean, index: Int) {
        view?.showLoading()
        DynamicApi.doDynamicGood(dynamicId, isGood)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(body: Any?) {
                        view?.hideLoading()
                        view?.doGoodSuccess(isGood, index)
                    }

                    // Uses toast instead of toastNow and non-null message types, unlike loadData.
                    override fun onApiError(code: Int, message: String, body: Any?) {
                        message.toast()
                        view?.hideLoading()
                    }

                    override fun onNetError(message: String) {
                        R.string.net_error.toast()
                        view?.hideLoading()
                    }

                })
    }

    /**
     * On success, index is passed to deleteSuccess so that the view can remove that position.
     */
    fun delete(dynamicId: String, index: Int) {
        view?.showLoading()
        DynamicApi.deleteDynamic(dynamicId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(body: Any?) {
                        R.string.successfully.toastNow()
                        view?.hideLoading()
                        view?.deleteSuccess(index)
                    }

                    override fun onApiError(code: Int, message: String?, body: Any?) {
                        message.toastNow()
                        view?.hideLoading()
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toastNow()
                        view?.hideLoading()
                    }

                })
    }


    /**
     * No loading indicator here. On success, the entry id is posted so that any EventBus
     * subscriber can react to it.
     */
    fun banContent(dynamicId: String) {
        DynamicApi.filterDynamicId(dynamicId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(body: Any?) {
                        R.string.successfully.toastNow()
                        EventBus.getDefault().post(EventDynamicBanId(dynamicId))
                    }

                    override fun onApiError(code: Int, message: String?, body: Any?) {
                        message.toastNow()
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toastNow()
                    }

                })
    }

    /**
     * The parameter shadows the userId property, so the user given here is filtered, not the
     * profile's userId.
     */
    fun banUser(userId: String) {
        DynamicApi.filterDynamicUserId(userId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(body: Any?) {
                        R.string.successfully.toastNow()
                        EventBus.getDefault().post(EventDynamicBanUserId(userId))
                    }

                    override fun onApiError(code: Int, message: String?, body: Any?) {
                        message.toastNow()
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toastNow()
                    }

                })
    }


    /**
     * On success, EventAttentionStatus is posted for toUserId with the status "1".
     */
    fun doAttention(toUserId: String) {
        view?.showLoading()
        UserApi.doAttention(toUserId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<Any>() {

                    override fun onSuccess(value: Any) {
                        EventBus.getDefault().post(EventAttentionStatus(toUserId, "1"))
                        (view?.context()?.resources?.getString(R.string.do_follow)).toast()
                        view?.hideLoading()
                    }

                    override fun onApiError(code: Int, message: String, body: Any?) {
                        // API errors are passed to the view with their message instead of being
                        // shown as a toast.
                        view?.doAttentionFailed(message)
                        view?.hideLoading()
                    }

                    override fun onNetError(message: String) {
                        R.string.net_error.toast()
                        view?.hideLoading()
                    }

                })

    }


    /**
     * dynamicId and type are sent to AppApi.report as given, and the loading indicator is hidden
     * in every outcome.
     */
    fun report(dynamicId: String, type: String) {
        view?.showLoading()
        AppApi.report(dynamicId, type)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view?.lifeCycle)))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onSuccess(body: Any?) {
                        R.string.successfully.toastNow()
                        view?.hideLoading()
                    }

                    override fun onApiError(code: Int, message: String?, body: Any?) {
                        message.toastNow()
                        view?.hideLoading()
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toastNow()
                        view?.hideLoading()
                    }

                })
    }

}
